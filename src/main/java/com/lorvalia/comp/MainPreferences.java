/*
 * Keeps the app's local settings in a private SharedPreferences file: the client code, user sex,
 * two stored dates, a recent-search list and comma-joined lists of collected brand and product
 * ids. initPrefences must run before any other call, since it creates both the preferences object
 * and the single editor that every setter reuses and commits.
 */
package com.lorvalia.comp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Pattern;

/**
 * App 基本内容 在本机存储的数据
 * 
 */
public class MainPreferences {

	private SharedPreferences prefences;
	private SharedPreferences.Editor edit;
	Context cont;

	@SuppressLint("CommitPrefEdits")
	public void initPrefences(Context context) {
		this.cont = context;
		prefences = context.getSharedPreferences("zheInfo",
				Context.MODE_PRIVATE);
		edit = prefences.edit();
	}

	// 设置用户mCode
	public void setMCode(String mCode) {
		edit.putString("mCode", mCode);
		edit.commit();
	}

	// 返回用户mCode
	public String getMCode() {
		return prefences.getString("mCode", "");
	}


	// 设置搜索词历史纪录
	public void setSearchWord( String newWord )
	{
		// An empty word clears the whole history instead of being added.
		if(newWord.equals(""))
		{
			edit.putString("mSearchWordHistory", "");
			edit.commit();
		}
		else
		{
			String wordHistory = getSearchWord();
			if (wordHistory.equals(""))
			{
				wordHistory = newWord;
			}
			else
			{
				// Newest first, at most ten words: the new word plus up to nine earlier ones, so
				// with ten stored the oldest drops off. Repeats are not removed, and a word
				// containing a comma would later split in two.
				String[] wordList = wordHistory.split(",");
				wordHistory = newWord;
				for (int i = 0; i < 9; i++)
				{
					if (i < wordList.length)
					{
						wordHistory += "," + wordList[i];
					}
				}
				
			}
			edit.putString("mSearchWordHistory", wordHistory);
			edit.commit();
		}
	}
	public String getSearchWord() {
		return prefences.getString("mSearchWordHistory", "");
	}

	/**
	 * 性别
	 */
	public int getUserSex() {
		return prefences.getInt("mUserSex", 0);
	}
	public void setUserSex(int Sex) {
		edit.putInt("mUserSex", Sex);
		edit.commit();
	}
	
	/**
	 * Class "3" has its own key; any other class shares mPreDate.
	 */
	public String getPreDate(String dateClass) {
		if(dateClass.equals("3")){
			return prefences.getString("mPreDateThree", "");
		}
		else
		{
			return prefences.getString("mPreDate", "");
		}
	}
	public void setPreDate(String preDate,String dateClass) {
		if(dateClass.equals("3")){
			edit.putString("mPreDateThree", preDate);
		}
		else
		{
			edit.putString("mPreDate", preDate);
		}
		edit.commit();
	}
	
	public String getCollectBrand() {
		return prefences.getString("mCBrand", "");
	}
	
	/**
	 * Values are stored as ",id1,id2" with the newest first; actClass 1 moves or adds the id to
	 * the front, and any other value only removes it.
	 */
	public void setCollectBrand(String brandId, int actClass) {
		String cValue = getCollectBrand();
		// Only the whole id is removed, so removing id 1 leaves ",12" as it is.
		cValue = cValue.replaceAll("," + Pattern.quote(brandId) + "(?=,|$)", "");
		if(actClass == 1)
		{
			cValue = "," + brandId + cValue;
		}
		edit.putString("mCBrand", cValue);
		edit.commit();
	}
	
	public String getCollectProduct() {
		return prefences.getString("mCProduct", "");
	}
	
	public void setCollectProduct(String productId, int actClass) {
		String cValue = getCollectProduct();
		cValue = cValue.replaceAll("," + Pattern.quote(productId) + "(?=,|$)", "");
		if(actClass == 1)
		{
			cValue = "," + productId + cValue;
		}
		
		if(cValue.length()>300)
		{
			// Capped at 300 characters, cut before the first id that does not fit whole.
			cValue = cValue.substring(0, cValue.lastIndexOf(",", 300));
		}
		edit.putString("mCProduct", cValue);
		edit.commit();
	}
	
}
