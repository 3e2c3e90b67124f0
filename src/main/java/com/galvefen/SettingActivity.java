/*
 * Runs a personal page with two tabs picked by a radio group: collected products and collected
 * brands. On start it shows a loading dialog and fetches the collected products for the stored
 * code on a worker thread. The worker posts message 0 to a main-thread Handler, which fills the
 * product list, writes counts on both tabs and shows either each tab's list or its empty notice.
 * Switching tabs goes through a second Handler to re-pick those panes. Other rows open system
 * settings or ContentActivity on fixed web pages, and tapping a product opens its detail page
 * there.
 */
package com.galvefen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lorvalia.Control.GridItemClickListener;
import com.lorvalia.Control.ListViewNoScroll;
import com.lorvalia.comp.CFun;
import com.lorvalia.comp.MainPreferences;
import com.lorvalia.comp.ProductUtils;
import com.lorvalia.comp.ShowDialog;
import com.lorvalia.entities.BrandList;
import com.lorvalia.entities.ProductList;

import java.util.List;

public class SettingActivity extends FragmentActivity implements GridItemClickListener{

	/**
	 * Shown before the fetch starts and dismissed in initializeAdapter.
	 */
	private Dialog dlog;
	
	/**
	 * The no-info and list panes for each tab; initMyDetail leaves at most one of the four
	 * visible.
	 */
	private LinearLayout noPInfo;
	private LinearLayout noBInfo;
	private LinearLayout pInfo;
	private LinearLayout bInfo;
	private RelativeLayout btnSystem;
	RadioButton btnProduct;
	RadioButton btnBrand;
	private RadioGroup rGroup;
	private List<ProductList> productList;
	private ProductUtils utilsP = new ProductUtils();
	private ProductGridviewAdapter adapter;
	private List<BrandList> brandList;
	ListViewNoScroll lvB;
	ListViewNoScroll lvP;
	/**
	 * Collection code from preferences; the fetch thread passes it to GetCollectProduct.
	 */
	private String mCode;
	private int mobileWidth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		WindowManager wm = (WindowManager) this.getBaseContext().getSystemService(Context.WINDOW_SERVICE );
		mobileWidth = wm.getDefaultDisplay().getWidth();

		
		dlog = ShowDialog.createLoadingDialog(this, "");
		
		// mPreferences is set when its field is declared, so it can be used here before the fields
		// below.
		mPreferences.initPrefences(this);
		// mCode is read before initializeJSONArray, whose worker thread uses it.
		mCode = mPreferences.getMCode();
		
		btnProduct = (RadioButton)findViewById(R.id.btn_Product);
		btnBrand = (RadioButton)findViewById(R.id.btn_Brand);
		lvB = (ListViewNoScroll) findViewById(R.id.lvBrand);
		lvP = (ListViewNoScroll) findViewById(R.id.lvProduct);
		
        noPInfo=(LinearLayout) findViewById(R.id.noProductInfo);
        noBInfo=(LinearLayout) findViewById(R.id.noBrandInfo);
        pInfo=(LinearLayout) findViewById(R.id.productList);
        bInfo=(LinearLayout) findViewById(R.id.brandList);
        rGroup=(RadioGroup)findViewById(R.id.collect_group);
        
		btnSystem=(RelativeLayout) findViewById(R.id.btnShouCangJia);

		btnSystem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,SettingActivitySystem.class);
				SettingActivity.this.startActivity(intent);
			}
		});


		ImageButton btnBack = (ImageButton) findViewById(R.id.contentclose);

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});

		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// The thread only posts message 0, so initMyDetail itself runs on the main thread
				// through handler1.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							handler1.sendMessage(handler1.obtainMessage(0));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		
		// Created in onCreate, so it is bound to the main thread's looper. It is assigned after
		// the listener is set, but the listener reads it only when a tab changes.
		handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				initMyDetail();
			}
		};
		
		MApplication.isCollect = false;
		
		// The loading dialog and fetch start only after all views above are found, because
		// initializeAdapter uses them.
		initializeJSONArray();
		
        RelativeLayout btnWL = (RelativeLayout)findViewById(R.id.btnWuLiu);
		
		btnWL.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.putExtra("Productname", "查看物流");
				// Each of the three web rows sends the same set of extras, with a "showprice" of
				// "0" and empty ids. Only the title and page address change.
				intent.putExtra("producturl", "http://h5.m.taobao.com/awp/mtb/mtb.htm#!/awp/mtb/olist.htm?sta=5");
				intent.putExtra("showprice", "0");
				intent.putExtra("webid", "");
				intent.putExtra("imgurl", "");
				intent.putExtra("pid", "");
				intent.putExtra("pprice", "");
				intent.setClass(SettingActivity.this, ContentActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				SettingActivity.this.startActivity(intent);
				
			}
		});	  
		
        RelativeLayout btnD = (RelativeLayout)findViewById(R.id.btnDingDan);
		
		btnD.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.putExtra("Productname", "查看订单");
				intent.putExtra("producturl", "http://h5.m.taobao.com/awp/mtb/mtb.htm#!/awp/mtb/olist.htm?sta=4");
				intent.putExtra("showprice", "0");
				intent.putExtra("webid", "");
				intent.putExtra("imgurl", "");
				intent.putExtra("pid", "");
				intent.putExtra("pprice", "");
				intent.setClass(SettingActivity.this, ContentActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				SettingActivity.this.startActivity(intent);
				
			}
		});	  
		
        RelativeLayout btnGWC = (RelativeLayout)findViewById(R.id.btnGouWuChe);
		
		btnGWC.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.putExtra("Productname", "查看购物车");
				intent.putExtra("producturl", "http://h5.m.taobao.com/awp/base/cart.htm?spm=0.0.0.0#!/awp/base/cart.htm?spm=0.0.0.0");
				intent.putExtra("showprice", "0");
				intent.putExtra("webid", "");
				intent.putExtra("imgurl", "");
				intent.putExtra("pid", "");
				intent.putExtra("pprice", "");
				intent.setClass(SettingActivity.this, ContentActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				SettingActivity.this.startActivity(intent);
				
			}
		});	 
	}
	
	private void initMyDetail(){
		// Any checked id other than the product button, including -1 when nothing is checked,
		// takes the brand branch.
		if(rGroup.getCheckedRadioButtonId()==R.id.btn_Product){
			noBInfo.setVisibility(View.GONE);
			bInfo.setVisibility(View.GONE);
			
			// A null list is treated like an empty one, so the empty notice shows before any data
			// arrives.
			if(productList==null || productList.isEmpty()){
				noPInfo.setVisibility(View.VISIBLE);
				pInfo.setVisibility(View.GONE);
			} else {
				noPInfo.setVisibility(View.GONE);
				pInfo.setVisibility(View.VISIBLE);
			}	
		} else {
			noPInfo.setVisibility(View.GONE);
			pInfo.setVisibility(View.GONE);
			if(brandList==null || brandList.isEmpty()){
				noBInfo.setVisibility(View.VISIBLE);
				bInfo.setVisibility(View.GONE);
			} else {
				noBInfo.setVisibility(View.GONE);
				bInfo.setVisibility(View.VISIBLE);
			}				
		}
	}
	
	/**
	 * handler is created in initializeJSONArray and handler1 in onCreate; both stay null until
	 * then.
	 */
	private Handler handler = null;
	private Handler handler1 = null;
	
	private MainPreferences mPreferences = new MainPreferences();
	
	private void initializeJSONArray(){
		try{
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						productList = utilsP.GetCollectProduct(mCode);
						// If the fetch throws, the trace is printed and no message is sent, so
						// initializeAdapter does not run.
						handler.sendMessage(handler.obtainMessage(0));
					
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			};
			dlog.show();
			// The handler must be assigned before the thread starts, because the runnable calls it
			// as soon as the fetch returns.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0)
					{		
							initializeAdapter();				
					}
				}
			};	
			new Thread(runnable).start();
			
		}catch(Exception e){
		
			
		}
	}

	private void initializeAdapter(){
		try{
			// The dialog is dismissed first, and again in the catch, so a failure below does not
			// leave it on screen.
			dlog.dismiss();
			
			if(productList==null || productList.isEmpty()){
				btnProduct.setText("我的宝贝(0)");
			} else {
				// For example, three collected products put "(3)" after the product label.
				btnProduct.setText("我的宝贝(" + productList.size() + ")");
				adapter = new ProductGridviewAdapter(this,productList,mobileWidth);
				// One column makes the grid adapter lay products out as a single list, and this
				// activity receives the row taps.
				adapter.setNumColumns(1);
				adapter.setOnGridClickListener(this);
				lvP.setAdapter(adapter);
			}
			
			if(brandList==null || brandList.isEmpty()){
				btnBrand.setText("品牌收藏(0)");
			} else {
				btnBrand.setText("品牌收藏(" + brandList.size() + ")");
			}
			
			// Only the selected tab's panes are set here. Panes of the other tab keep their state
			// until initMyDetail runs.
			if(rGroup.getCheckedRadioButtonId()==R.id.btn_Product){
				if(productList==null || productList.isEmpty()){
					noPInfo.setVisibility(View.VISIBLE);
					pInfo.setVisibility(View.GONE);
				} else {
					noPInfo.setVisibility(View.GONE);
					pInfo.setVisibility(View.VISIBLE);
				}	
			} else {
				if(brandList==null || brandList.isEmpty()){
					noBInfo.setVisibility(View.VISIBLE);
					bInfo.setVisibility(View.GONE);
				} else {
					noBInfo.setVisibility(View.GONE);
					bInfo.setVisibility(View.VISIBLE);
				}				
			}
				
		}catch(Exception e){
			dlog.dismiss();
			
			
		}
	}
	
	@Override
	public void onGridItemClicked(View v, int position, long itemId) {
		ProductList pl = (ProductList)adapter.getItem(position);
		
		String Producturl = pl.SpreadUrl;
		String imgUrl = pl.ProductImg;

		// For example, Id 42 gives "go.aspx?id=42".
		String webId = "go.aspx?id=" + pl.Id;
		String pId = pl.Id+"";
		
		// The price is always sent as "pprice". "showprice" carries it only when IsPromotion is
		// above zero and stays "0" otherwise.
		String pPrice = CFun.GetMoney(pl.NewPrice);
		
		String ShowPrice = "0";
		// The promotion flag is read from productList at the same position as the clicked item.
		if(productList.get(position).IsPromotion>0){
			ShowPrice = CFun.GetMoney(pl.NewPrice);
		}
		
		Intent intent = new Intent();
		intent.putExtra("Productname", "商品详情");
		intent.putExtra("producturl", Producturl);
		intent.putExtra("showprice", ShowPrice);
		intent.putExtra("webid", webId);
		intent.putExtra("imgurl", imgUrl);
		intent.putExtra("pid", pId);
		intent.putExtra("pprice", pPrice);
		
		intent.setClass(SettingActivity.this, ContentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
	}
}
