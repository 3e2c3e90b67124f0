/*
 * Lists products for a category or search key. onCreate reads the category ids, title, key, "sec"
 * and "sex" values from the Intent. GetFragment then places a new ProductFragment in
 * fragment_container, built from the current filter and sort fields. The bottom radio group and
 * the rb3 button change sortKey and call GetFragment again, so every sort change replaces the
 * whole list fragment. A dismiss button hides the cover layer and puts "0" in the key field.
 */
package com.galvefen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public  class product_list extends FragmentActivity {
	private  int bigClass;
	private  int smlClass;
	private  int channelId;
	private  int fromClass;
	private  int sPrice;
	private  int ePrice;
	private  String cKey;
	private  String secClass = "0";
	/**
	 * The sort code sent as "sorts": empty for the default tab, otherwise "sale2l", "pl2h", "ph2l"
	 * or "new".
	 */
	private  String sortKey = "";
	private  int mobileWidth; 
	private  RadioGroup group;
	private  TextView tTitle;
	private  EditText ck;
	private  FrameLayout sCover;
	/**
	 * preSort holds the id of the last tab picked through the group. clickT records, as 0 or 1,
	 * whether rb3 has been tapped since that pick.
	 */
	private  int preSort =0;
	private  int clickT = 0;
	private  int sexClass = 0;
	private  ImageButton btnCloseF,btnBack;
	private  RadioButton rb3;
	private  FragmentTransaction fragmentTransaction;
	private  FragmentManager fragmentManager;
    SharedPreferences preferences;        
    SharedPreferences.Editor editor;
    
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);
		rb3 = (RadioButton) findViewById(R.id.radio_3);
		ck = (EditText)findViewById(R.id.ckey);
		sCover = (FrameLayout)findViewById(R.id.cover1);
		btnCloseF = (ImageButton)findViewById(R.id.zhezhaoBtn1);
		this.btnBack = (ImageButton)findViewById(R.id.contBack);
		this.btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				product_list.this.finish();	
			}
		});
		group = (RadioGroup) findViewById(R.id.bottom_group);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkdId) {
				// Resets rb3's arrow first, so only the radio_3 case below shows the up arrow.
				product_list.this.rb3.setBackgroundResource(R.drawable.bg_sort_tab_center_btn_normal_unselected);
				switch (product_list.this.group.getCheckedRadioButtonId()) {
				case R.id.radio_2:
					product_list.this.sortKey="sale2l";
					break;
				case R.id.radio_3:
					product_list.this.sortKey="pl2h";
					product_list.this.rb3.setBackgroundResource(R.drawable.bg_sort_tab_center_btn_normal_up);
					break;
				case R.id.radio_4:
					product_list.this.sortKey="new";
					break;
				default:
					product_list.this.sortKey="";
					break;
				}
				product_list.this.preSort = product_list.this.group.getCheckedRadioButtonId();
				// Picking a tab restarts the price toggle, so the next rb3 tap only arms it
				// instead of flipping the order.
				product_list.this.clickT = 0;
				GetFragment(product_list.this.channelId,product_list.this.bigClass,product_list.this.smlClass,product_list.this.cKey);
			}
		});
		
		//关闭蒙版
		btnCloseF.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ck.setText("0");
				sCover.setVisibility(View.GONE);
			}
		});
		
		//排序
		rb3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// A RadioButton tap runs the group's change listener before this one. A first tap
				// on rb3 therefore arrives with preSort already radio_3 and clickT 0, so it sets
				// clickT to 1 and keeps "pl2h". Each later tap flips between "pl2h" and "ph2l" and
				// swaps the arrow drawable.
				if (product_list.this.preSort == R.id.radio_3){
					if (product_list.this.clickT > 0){
						if (product_list.this.sortKey=="pl2h"){
							product_list.this.sortKey = "ph2l";
							product_list.this.rb3.setBackgroundResource(R.drawable.bg_sort_tab_center_btn_normal_down);
						}else{
							product_list.this.sortKey = "pl2h";
							product_list.this.rb3.setBackgroundResource(R.drawable.bg_sort_tab_center_btn_normal_up);
						}
					}else{
						product_list.this.clickT = 1;
					}
				}
				// Runs on every tap, so the first tap on rb3 reloads the list once from the group
				// listener and again here.
				GetFragment(product_list.this.channelId,product_list.this.bigClass,product_list.this.smlClass,product_list.this.cKey);
			}
		});
		
		Intent mintent = getIntent();
		this.bigClass =  mintent.getIntExtra("bigclass", 0);
		this.smlClass =  mintent.getIntExtra("smlclass", 0);
		String cTitle = mintent.getStringExtra("ctitle");
		this.cKey =  mintent.getStringExtra("ckey");
		this.secClass =  mintent.getStringExtra("sec");
		this.sexClass = mintent.getIntExtra("sex", 0);
		// A null key, or one equal to that fixed text, is treated as no search key.
		if (this.cKey == null || "寻找商品".equals(this.cKey) )this.cKey = "";
		if (this.secClass==null)this.secClass="0";
		tTitle = (TextView)findViewById(R.id.top_category);
		tTitle.setText(cTitle);
		
		WindowManager wm = (WindowManager)this.getBaseContext().getSystemService(Context.WINDOW_SERVICE);
		this.mobileWidth = wm.getDefaultDisplay().getWidth();
		fragmentManager = getSupportFragmentManager();
		// The first list loads with sortKey still empty, the default order.
		GetFragment(this.channelId,this.bigClass,this.smlClass,this.cKey);
    }

	/**
	 * channel, catid, smlClass and searchKey come from the parameters. The sec, sort, price range,
	 * source class, width and sex values come from this activity's fields, so callers set those
	 * fields before calling. Each call builds a fresh fragment and replaces whatever is in the
	 * container.
	 */
	public  void GetFragment(int channel,int catid,int smlClass,String searchKey) {
		try {
            ProductFragment fragment = new ProductFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putInt("channel", channel);
            bundle.putInt("bigclass", catid);
            bundle.putInt("smlclass", smlClass);
            bundle.putString("ckey", searchKey);
            bundle.putString("sec", product_list.this.secClass);
            bundle.putString("sorts", product_list.this.sortKey);
            bundle.putInt("lprice", product_list.this.sPrice);
            bundle.putInt("hprice", product_list.this.ePrice);
            bundle.putInt("tbclass", product_list.this.fromClass);
            bundle.putInt("mwidth",this.mobileWidth);
            bundle.putInt("sex",this.sexClass);
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            // commitAllowingStateLoss avoids the exception commit() throws after state is saved,
            // at the cost that the replace may not be restored.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

	public  boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// Returning true makes the inflated menu show.
		return true;
	}
	
	
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * On the positive button it clears every entry in the "ce_settingorder" preferences and closes
     * the screen; any other button does nothing.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				product_list.this.preferences =product_list.this.getSharedPreferences("ce_settingorder", MODE_WORLD_READABLE);        
				product_list.this.editor = preferences.edit();
				product_list.this.editor.clear(); 
				product_list.this.editor.commit();
				product_list.this.finish();
				break;
			default:
				break;
			}
		}
	};
}
