/*
 * Entry screen for browsing by category. Each of eleven radio buttons opens product_list with a
 * fixed channel, big-class id, small-class id and title. The two shoe buttons also pass a sex
 * value. Tapping the search field opens SearchWordActivity instead.
 */
package com.galvefen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

public class SearchActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//需要在setContentView()之前设置
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_search);
		
		//x 女装
		RadioButton r1 = (RadioButton)findViewById(R.id.radio_1);
		// These are click listeners, not checked-change listeners, so tapping a button that is
		// already checked opens the list again.
		r1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				SearchProductList(0,1,0,"女装");
			}
			
		});
		
		//r 女鞋
		RadioButton r2 = (RadioButton)findViewById(R.id.radio_2);
		r2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// The five-argument overload adds the "sex" extra, here 2. The men's shoes button
				// passes 1 for the same small class.
				SearchProductList(0,0,17,2,"女鞋");
			}
		});
		
		//x 箱包
		RadioButton r3 = (RadioButton)findViewById(R.id.radio_3);
		r3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				SearchProductList(0,0,18,"箱包");
			}
		});
		
		//x 美妆
		RadioButton r4 = (RadioButton)findViewById(R.id.radio_4);
		r4.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				SearchProductList(0,9,0,"美妆");
			}
		});
				
		//x 配饰
		RadioButton r5 = (RadioButton)findViewById(R.id.radio_5);
		r5.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				SearchProductList(0,6,0,"配饰");
			}
		});
		
		//x 内衣
		RadioButton r6 = (RadioButton)findViewById(R.id.radio_6);
		r6.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				SearchProductList(0,0,13,"内衣");
			}
		});
		
		//x 男装
		RadioButton r7 = (RadioButton)findViewById(R.id.radio_7);
		r7.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				SearchProductList(0,2,0,"男装");
			}
		});
				
		//r 男鞋
		RadioButton r8 = (RadioButton)findViewById(R.id.radio_8);
		r8.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				SearchProductList(0,0,17,1,"男鞋");
			}
		});
		
		//x 中老年
		RadioButton r9 = (RadioButton)findViewById(R.id.radio_9);
		r9.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				SearchProductList(0,1,16,"中老年");
			}
		});
		
		//x 母婴
		RadioButton r10 = (RadioButton)findViewById(R.id.radio_10);
		r10.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				SearchProductList(0,4,0,"母婴");
			}
		});
		
		//x 运动装
		RadioButton r11 = (RadioButton)findViewById(R.id.radio_11);
		r11.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				SearchProductList(0,0,27,"运动装");
			}
		});
		
		// Tapping the search field starts SearchWordActivity instead of taking text here.
		TextView searchInput = (TextView)findViewById(R.id.searchKey);
		searchInput.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, SearchWordActivity.class); 
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Sends no "sex" extra, so product_list gets whatever default it reads for a missing value.
	 * Every caller in this class passes channel 0.
	 */
	public void SearchProductList(int channel,int catid,int smlId,String cTitle) {
		Intent intent = new Intent(); 
		intent.setClass(this, product_list.class);
		intent.putExtra("channel",channel); 
		intent.putExtra("bigclass",catid); 
		intent.putExtra("smlclass",smlId); 
		intent.putExtra("ctitle",cTitle); 
        startActivity(intent);
    }
	
	/**
	 * Same as the four-argument version, plus the "sex" extra.
	 */
	public void SearchProductList(int channel,int catid,int smlId,int sexClass,String cTitle) {
		Intent intent = new Intent(); 
		intent.setClass(this, product_list.class);
		intent.putExtra("channel",channel); 
		intent.putExtra("bigclass",catid); 
		intent.putExtra("smlclass",smlId); 
		intent.putExtra("sex",sexClass); 
		intent.putExtra("ctitle",cTitle); 
        startActivity(intent);
    }
}
