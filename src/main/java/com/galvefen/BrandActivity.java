/*
 * Shows one brand category in a single fragment. It reads the category id and title from the
 * launching Intent, shows the title in the top bar and measures the screen width. It then hands
 * the id and width to a new BrandFragment through its arguments bundle and puts that fragment into
 * the container. Resume and pause are forwarded in pairs to MobclickAgent for usage tracking.
 */
package com.galvefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class BrandActivity extends FragmentActivity { 
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction; 
	private TextView title;
	private int mobileWidth = 0;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);    
        setContentView(R.layout.activity_brand);	        
        fragmentManager = getSupportFragmentManager();
        Intent mintent = getIntent();
		// Falls back to 0 when the extra is absent; the value is passed on to the fragment under
		// the key "bclass".
		int actId = mintent.getIntExtra("actid", 0);	
		String cTitle = mintent.getStringExtra("ctitle");
		String cUrl = mintent.getStringExtra("cUrl");
		title = (TextView)findViewById(R.id.top_category);
		title.setText(cTitle);		
		//获取分辨率
		WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
		// Width in pixels; BrandGridviewAdapter derives its picture sizes from it.
		mobileWidth = wm.getDefaultDisplay().getWidth();
		try
		{
			BrandFragment bFragment = new BrandFragment();
			fragmentTransaction = fragmentManager.beginTransaction();	      
			Bundle bundle = new Bundle();													
			bundle.putInt("bclass",actId);	
			bundle.putInt("mwidth", mobileWidth);	
			bFragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.fragment_container, bFragment);
			// Lets the commit go ahead even after the activity's state has been saved, at the cost
			// of the transaction not being restored with that state.
			fragmentTransaction.commitAllowingStateLoss();
		}
		catch(Exception ex)
		{
			
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Must stay paired with the onPause call below so that every visible period is reported
		// with both a start and an end.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	} 
	
}
