/*
 * Opens on a search term passed as the "ckey" extra, shows it at the top, and puts a
 * ProductFragment in the container to list matching products. The screen width is read before
 * GetFragment runs, because the fragment receives it as "mwidth". Tapping the term goes back to
 * SearchWordActivity and closes this screen.
 */
package com.galvefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class SearchWordResultActivity extends FragmentActivity {

	private  FragmentManager fragmentManager;
	private  FragmentTransaction fragmentTransaction;
	private  int mobileWidth;
	private TextView searchKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchwordresult);
		
		WindowManager wm = (WindowManager) this.getBaseContext().getSystemService(Context.WINDOW_SERVICE );
		// The width is in pixels and is stored before GetFragment reads it.
		mobileWidth = wm.getDefaultDisplay().getWidth();
		fragmentManager = getSupportFragmentManager();
		searchKey = (TextView)findViewById(R.id.searchKey);
		
		Intent intent = getIntent();
		
		String cKey = intent.getStringExtra("ckey");
		// A null extra stays null, since equals is called on the literal. One fixed term is
		// treated as no search and becomes empty.
		if("寻找商品".equals(cKey)) cKey = "";
		
		searchKey.setText(cKey);
		
		searchKey.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent intent = new Intent();
		          intent.setClass(SearchWordResultActivity.this, SearchWordActivity.class);
		          SearchWordResultActivity.this.startActivity(intent);
		          // Finishing keeps the two search screens from stacking on each other.
		          SearchWordResultActivity.this.finish();
			}
		});
		
		GetFragment(cKey);

	 }
	
	public void GetFragment(String searchKey)
	{
		try{
			// Only "ckey" and "mwidth" change between calls; every other filter key is 0 or empty.
			ProductFragment industProductFragment = new ProductFragment();
			fragmentTransaction = fragmentManager.beginTransaction();		
			
			Bundle bundle = new Bundle();
			bundle.putInt("channel",0);
			bundle.putInt("bigclass",0);
			bundle.putInt("smlclass", 0);
			bundle.putString("ckey", searchKey);
			bundle.putString("daynews", "");
			bundle.putString("sorts", "");
			bundle.putInt("lprice", 0);
			bundle.putInt("hprice",0);
			bundle.putInt("tbclass",0);
			bundle.putInt("mwidth", mobileWidth);
			industProductFragment.setArguments(bundle);		
			
			// replace swaps out any fragment already in the container, so calling this again shows
			// the new term's results.
			fragmentTransaction.replace(R.id.fragment_container,industProductFragment);
			// This commit does not throw if the activity state has already been saved, but such a
			// commit may be lost on restore.
			fragmentTransaction.commitAllowingStateLoss();

		}catch(Exception e){
			
		}
		
		
	}
	
}
