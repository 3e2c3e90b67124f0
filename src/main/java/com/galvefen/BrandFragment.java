/*
 * Loads a paged brand list for one category and shows it through BrandGridviewAdapter inside a
 * pull-to-refresh view. Worker threads only fetch. They post to handler with what 0 (a first page,
 * left in contList) or what 1 (a further page, carried in obj), and handler, created on the main
 * thread, builds or extends the adapter there. The first page is cached in
 * MApplication.productBrandList under the category id as a string, so a recreated view reuses it
 * without fetching. A failure while binding shows an error panel, and tapping it retries the load.
 */
package com.galvefen;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorvalia.Control.MyListView;
import com.lorvalia.comp.BrandUtil;
import com.lorvalia.comp.Common;
import com.lorvalia.comp.ShowDialog;
import com.lorvalia.entities.ProductBrand;

import java.util.ArrayList;
import java.util.List;

public class BrandFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	View gridView_layout;
	MyListView myGridView;
	PullToRefreshView mPullToRefreshView;
	RelativeLayout nocontent_layout;
	private BrandGridviewAdapter adapter;
	RelativeLayout rl;
	List<ProductBrand> contList;
	private int mobileWidth;
	private Dialog dlog;
	private Handler handler = null;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	boolean isIndex = false;
	/**
	 * Pages are 1-based; pagesize is also the end-of-data threshold, since a page shorter than 20
	 * is taken as the last one.
	 */
	int currePageNum = 1,pagesize = 20,bigClass = 0;
	public boolean haveError = false;
	 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mobileWidth = getArguments().getInt("mwidth",0);
		bigClass = getArguments().getInt("bclass");
		gridView_layout = inflater.inflate(R.layout.product_gridview,container,false);
		gridView_layout.setEnabled(false);
		
		mPullToRefreshView = (PullToRefreshView)gridView_layout.findViewById(R.id.main_pull_refresh_view);
		myGridView = (MyListView)gridView_layout.findViewById(R.id.GV_DataBind);
		rl = (RelativeLayout)gridView_layout.findViewById(R.id.error);
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retry path: clear the error flag, hide the panel, show the loading dialog again
				// and refetch the first page.
				haveError = false;
				rl.setVisibility(View.GONE);
				dlog.show();
				initializeJSONArray();
			}
		});
		
		nocontent_layout =(RelativeLayout)gridView_layout.findViewById(R.id.no_content_layout);
		// Shown before any fetch starts; initializeAdapter dismisses it on both success and
		// failure.
		dlog = ShowDialog.createLoadingDialog(getActivity(), "");
		dlog.show();
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				// The cache is written only after the adapter is bound, so a first page that fails
				// to bind is still cached as fetched.
				if(msg.what == 0)
				{
					initializeAdapter();
					MApplication.productBrandList.put(bigClass+"", contList);
				}
				else
				{
					loadMoreData((List<ProductBrand>)msg.obj);
			        mPullToRefreshView.onFooterRefreshComplete();
			    }
			}
		};
		
		// A null or empty cached list triggers a network fetch; a non-empty one is bound directly
		// with no dialog wait.
		contList = MApplication.productBrandList.get(bigClass+"");
		if(contList == null || contList.isEmpty())
			initializeJSONArray();
		else
			initializeAdapter();
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		return gridView_layout;
	}
	
	public boolean isError(){
		return haveError;
	}
	
	private void initializeJSONArray(){
		try{
	        Runnable runnable = new Runnable(){
	            public void run() {
	            	try{
		            	BrandUtil cUtil = new BrandUtil();
		            	// Runs off the main thread and overwrites contList, which handler reads
		            	// only after the message arrives. An exception here is only printed and no
		            	// message is sent.
		            	contList = cUtil.GetBrandList(bigClass, currePageNum, pagesize);    			            	
		            	handler.sendMessage(handler.obtainMessage(0));
	            	}catch(Exception ex){
	            		ex.printStackTrace();
	            	}
	            }
	        };  
	        new Thread(runnable).start();
		}
		catch(Exception e)
		{
			
		}
    }
	
	 private void loadMoreAdapter(){
	        try{
	        Runnable runnable = new Runnable(){
	            public void run() {
	            	try{
		            	int count = adapter.getCount();
		            	// Shadows the field: the next page is one past the page count that
		            	// Common.GetPageCount derives from the adapter's current item count and
		            	// pagesize, so currePageNum itself stays unchanged.
		            	int currePageNum = Common.GetPageCount(count,pagesize) + 1;
		            	BrandUtil cUtil = new BrandUtil();
		            	List<ProductBrand> contArray = cUtil.GetBrandList(bigClass, currePageNum, pagesize);
		            	// Carries the new page in obj for loadMoreData, which runs on the main
		            	// thread.
		            	handler.sendMessage(handler.obtainMessage(1,contArray));
	            	}catch(Exception ex){
	            		ex.printStackTrace();
	            	}
	            }
	        };
	        new Thread(runnable).start();
	        }catch(Exception e){e.printStackTrace();}
	    }
	    
	    private void initializeAdapter(){
	    	try{
	    		haveError = false;
	    		dlog.dismiss();
	    		if(!contList.isEmpty()){
	    			// For example, 12 items against a pagesize of 20 marks the end, so later
	    			// footer pulls just close without fetching.
	    			mPullToRefreshView.isLastData = contList.size()<pagesize;
	    			// The adapter gets a copy, so items appended by loadMoreData never reach the
	    			// cached first-page list.
	    			adapter = new BrandGridviewAdapter(getActivity().getApplicationContext(), new ArrayList<ProductBrand>(contList),mobileWidth);
	    			myGridView.setAdapter(adapter);
	    	    	myGridView.setVisibility(View.VISIBLE);
	    	    	nocontent_layout.setVisibility(View.GONE);
	    		}
	    		else {	    		
	    			// An empty result shows the no-content panel but leaves the grid's visibility
	    			// as it was.
	    			nocontent_layout.setVisibility(View.VISIBLE);
	    		}
	    		mPullToRefreshView.onHeaderRefreshComplete();
	    	}catch(Exception e){
	    		// Any exception, such as a null contList, switches to the error panel that rl's
	    		// click handler retries from.
	    		haveError = true;
	    		rl.setVisibility(View.VISIBLE);
	    		myGridView.setVisibility(View.GONE);
	    		dlog.dismiss();
		        mPullToRefreshView.onHeaderRefreshComplete();
	    	}
	    }
	    
	    
	    private void loadMoreData(List<ProductBrand> objs){
	    	try{
	    		// Same end-of-data rule as the first page, applied to each further page.
	    		mPullToRefreshView.isLastData = objs.size()<pagesize;
	    		for (ProductBrand productlist : objs) {  
	    		   adapter.addItem(productlist);
	    		}
	            adapter.notifyDataSetChanged();
	    	}catch(Exception e){
	    		// On success handler completes the footer after this returns; this call covers the
	    		// failure path.
	    		mPullToRefreshView.onFooterRefreshComplete();
	    	}
	    }
	    
	    @Override
	    public void onFooterRefresh(PullToRefreshView view) {
	    	// The footer pull fetches only while more data is expected; otherwise it just closes
	    	// the footer.
	    	if(!mPullToRefreshView.isLastData)
	        loadMoreAdapter();
	    	else 
	    		mPullToRefreshView.onFooterRefreshComplete();
	    }
	 
	    @Override
	    public void onHeaderRefresh(PullToRefreshView view) {
	    	// Resets to the first page; the result replaces both the adapter and the cached list.
	    	currePageNum=1;
	    	initializeJSONArray();
	    }
	    
}
