/*
 * Shows one promotion's product list. It reads an activity id, a title and a banner URL from the
 * launching intent, shows the title, and measures the screen width. It then passes the id, URL and
 * width as arguments to a PromotionFragment placed in the fragment container. The close button
 * finishes the activity, and resume and pause are reported to MobclickAgent.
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
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class PromotionActivity extends FragmentActivity {
	private Button closeBtn;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private int mobileWidth;
	private TextView title;
	
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_promotion);
		
		closeBtn = (Button)findViewById(R.id.contentclose);
		closeBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		// The width is in pixels. It reaches the list adapter through the fragment's "mwidth"
		// argument.
		WindowManager wm = (WindowManager)getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        mobileWidth = wm.getDefaultDisplay().getWidth();
        
		fragmentManager = getSupportFragmentManager();
		Intent mintent = getIntent();
		// A missing "actid" extra gives 0. Missing string extras give null, so the title can be
		// null and the fragment then gets no banner.
		int actId = mintent.getIntExtra("actid", 0); 
		String cTitle = mintent.getStringExtra("ctitle"); 
		String imgUrl = mintent.getStringExtra("cUrl");
		
		title = (TextView)findViewById(R.id.top_category);
		title.setText(cTitle);
		
		try{
			PromotionFragment fragment = new PromotionFragment();
			fragmentTransaction = fragmentManager.beginTransaction();           
	        Bundle bundle = new Bundle();
	        bundle.putInt("actid", actId);
	        bundle.putString("curl", imgUrl);
	        bundle.putInt("mwidth", mobileWidth);
	        fragment.setArguments(bundle);
	        fragmentTransaction.replace(R.id.fragment_container, fragment);
	        // commitAllowingStateLoss lets the transaction run even after state was saved. Any
	        // exception while building the fragment is swallowed, which leaves the container
	        // empty.
	        fragmentTransaction.commitAllowingStateLoss();
		}
		catch (Exception ex){}
	}
	
	public void onResume() {
		 super.onResume();
		 // The resume and pause calls to MobclickAgent come in pairs, one pair for each time the
		 // activity is visible.
		 MobclickAgent.onResume(this);
	}


	public void onPause() {
		 super.onPause();
		 MobclickAgent.onPause(this);
	}
}
