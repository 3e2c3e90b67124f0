/*
 * Small helpers for price text, a head-image pick from a client code, and a network check.
 */
package com.lorvalia.comp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CFun {
	
	public static String GetMoney( Double price ){
		String amt = "";
		try
		{
			// Rounds to one decimal: 12.34 becomes 123.4, rounds to 123, and gives 12.3; a null
			// price throws and yields an empty string.
			amt = String.valueOf( (double) Math.round( price * 10) / 10);
		
			// A whole amount such as 12.0 is shortened to 12.
			if(amt.indexOf(".0")>0)
			{
				amt = amt.replace(".0","");
			}
        }
		catch (Exception e)
        {
			amt = "";
        }
		
		return amt;
	}
	
	public static String[] GetUserHeadImage( String mCode )
	{
		String[] codeList = mCode.split("-");
		// For a code like x-123 the result is {123, 18}, since 123 % 35 is 18; the part after the
		// dash must be an integer or parseInt throws.
		if( codeList.length == 2 )
		{
			int codes = Integer.parseInt(codeList[1]);
			codeList = new String[]{ codeList[1] , (codes % 35) + ""};
		}
		else
		{
			codeList = new String[]{ "0" , "1"};
		}
		
		return codeList;
	}
	
	/**
	 * 检测网络情况,联网或没网络
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
		
}
