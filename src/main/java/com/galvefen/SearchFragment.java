/*
 * Shows product categories in a grid that the left radio group filters. The full class list is
 * fetched once per fragment instance on a worker thread and kept in pClass. initPClass then picks
 * the classes whose PId matches the checked radio's number. When no mapped radio is checked, it
 * picks the classes with Tui equal to 1. Changing the checked radio rebuilds the grid from the
 * list already held.
 */
package com.galvefen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvalia.comp.ProductClassUtil;
import com.lorvalia.comp.ShowDialog;
import com.lorvalia.entities.ProductClass;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {

	private List<ProductClass> pClass = null;
	private List<ProductClass> pClassCurrent = null;
	private SearchGridviewAdapter adapter;
    private Handler handler = null;
	private Dialog dlog;
	private GridView gvList;
	private View gridView_layout;
	private RadioGroup groupPList;

	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	dlog = ShowDialog.createLoadingDialog(getActivity(), "");
    	
		gridView_layout = inflater.inflate(R.layout.activity_search, container, false);
		gridView_layout.setEnabled(false);
		gvList = (GridView)gridView_layout.findViewById(R.id.pclassGrid);
		
		TextView searchInput = (TextView)gridView_layout.findViewById(R.id.searchKey);
		searchInput.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchWordActivity.class); 
				startActivity(intent);
			}
		});
		
		//检索商品分类
		if(pClass==null){
	    	Runnable runnable = new Runnable() {
				public void run() {
					try {
						pClass  = new ProductClassUtil().GetProductClass();
			    		handler.sendMessage(handler.obtainMessage(0));
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		
			// The handler is created on the main thread before the thread starts, so initPClass
			// runs on the main thread once the list is set.
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0){
						initPClass(0);
						dlog.dismiss();
					}
				}
			};
			// On a fetch exception no message is sent and the dialog stays as it is.
			new Thread(runnable).start();
		}
		//读取Radio
		groupPList = (RadioGroup)gridView_layout.findViewById(R.id.searchLeft_group);
		// Each selection change refilters the list already held. No new fetch is made.
		groupPList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				 initPClass(0);
			}
         });
		// A view built again for classes already loaded fills its grid at once.
		initPClass(0);
		return gridView_layout;
    }
    
    
    /**
     * Returns without touching the grid until the classes are loaded and non-empty.
     */
    private void initPClass(int parentId){
    	if(pClass==null || pClass.isEmpty())
    		return;
    	
    	// A parentId of 0 means "take it from the radio group". Button searchLeft_N maps to N-1;
    	// for example, searchLeft_4 gives 3 and keeps classes with PId 3. searchLeft_1 or no
    	// checked button leaves 0 and selects classes with Tui equal to 1.
    	if(parentId==0){
    		switch(groupPList.getCheckedRadioButtonId()){
    			case R.id.searchLeft_2:
    				parentId = 1;
    				break;
    			case R.id.searchLeft_3:
    				parentId = 2;
    				break;
    			case R.id.searchLeft_4:
    				parentId = 3;
    				break;
    			case R.id.searchLeft_5:
    				parentId = 4;
    				break;
    			case R.id.searchLeft_6:
    				parentId = 5;
    				break;
    			case R.id.searchLeft_7:
    				parentId = 6;
    				break;
    			case R.id.searchLeft_8:
    				parentId = 7;
    				break;
    			case R.id.searchLeft_9:
    				parentId = 8;
    				break;
    			case R.id.searchLeft_10:
    				parentId = 9;
    				break;
    		}
    	}

    	this.pClassCurrent = new ArrayList<ProductClass>();
    	if(parentId>0){
	    	for (int i = 0; i < pClass.size(); i++) {
	    		if(pClass.get(i).PId == parentId){
	    			this.pClassCurrent.add(pClass.get(i));
	    		}
	    	}
    	}
    	else{
	    	for (int i = 0; i < pClass.size(); i++) {
	    		if(pClass.get(i).Tui == 1){
	    			this.pClassCurrent.add(pClass.get(i));
	    		}
	    	}
    	}
    	
		// When the filter matches nothing, the grid keeps its previous adapter.
		if(!pClassCurrent.isEmpty()){
			adapter = new SearchGridviewAdapter(getActivity().getApplicationContext(), this.pClassCurrent);
			gvList.setAdapter(adapter);
		}
    	
    }
}
