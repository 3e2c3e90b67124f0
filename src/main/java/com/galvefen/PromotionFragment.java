/*
 * Shows the products of one promotion in a pull-to-refresh list. Pages are fetched on a worker
 * thread and applied on the main thread through a Handler. onCreateView reads the arguments, may
 * add a banner header, and starts the first fetch. Pulling the header fetches page 1 again and
 * builds a new adapter. Pulling the footer fetches the next page and appends it to the current
 * adapter. The handler field is replaced on every request, and each worker posts to whichever
 * handler is in the field when it finishes. A tap on a row opens ContentActivity with that
 * product's details.
 */
package com.galvefen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorvalia.Control.GridItemClickListener;
import com.lorvalia.comp.CFun;
import com.lorvalia.comp.Common;
import com.lorvalia.comp.ProductUtils;
import com.lorvalia.comp.ShowDialog;
import com.lorvalia.entities.ProductList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class PromotionFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener ,PullToRefreshView.OnFooterRefreshListener,GridItemClickListener{
	/**
	 * Holds the first page as last fetched. Appended pages go to the adapter only.
	 */
	List<ProductList> productL;
	private int mobileWidth;
    private Handler handler = null;
	private Dialog dlog;
	RelativeLayout nocontent_layout;
	RelativeLayout rl;
	View mView;
	PullToRefreshView mPullToRefreshView;
	View gridView_layout;
	/**
	 * Only ever set to 1. Later pages compute their own page number in loadMoreAdapter.
	 */
	int currePageNum=1;
	/**
	 * A fetched page with fewer items than this marks the end of the data.
	 */
	int pagesize=40;
	String imgUrl;
	int bigClass=0;
	int smlClass=0;
	int channel=0;
	int actId=0;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	String dayNews;
	String sortRank="1";
	int lPrice=0;//价格区间
	int hPrice=0;
	int tbClass=0;
	String sorts;
	String searchKey;
	private DisplayImageOptions options;
	private ProductGridviewAdapter adapter;
	ListView myGridView;
    private boolean haveError = false;
    
	private void initNeedUtil() {
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
    /**
     * The search filters are reset each time the view is built. Of the values sent to
     * SearchProduct, only the page and actId vary.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	channel=0;
    	bigClass=0;
    	smlClass=0;
    	searchKey="";
    	dayNews="0";
        sorts="";
    	actId = getArguments().getInt("actid");
    	imgUrl = getArguments().getString("curl");
    	mobileWidth = getArguments().getInt("mwidth");
    	
    	initNeedUtil();

		gridView_layout = inflater.inflate(R.layout.product_gridview, container, false);
		gridView_layout.setEnabled(false);
		mView = inflater.inflate(R.layout.list_item, container, false);
		mPullToRefreshView = (PullToRefreshView) gridView_layout.findViewById(R.id.main_pull_refresh_view);
		myGridView = (ListView) gridView_layout.findViewById(R.id.GV_DataBind);
		
		// The banner is shown only for a URL longer than 30 characters; null or shorter URLs get
		// no header. The header is added here, before initializeAdapter sets the adapter, as
		// ListView requires on older platforms.
		if (imgUrl!=null && imgUrl.length()>30)
		{
			View headerView= inflater.inflate(R.layout.promotion_top, null);
			ImageView headImage=((ImageView)headerView.findViewById(R.id.topBanner));
			ImageLoader.getInstance().displayImage(imgUrl, headImage, options);
			myGridView.addHeaderView(headerView);
		}
		

		rl = (RelativeLayout) gridView_layout.findViewById(R.id.error);
		// Tapping the error layout hides it and fetches the first page again with the loading
		// dialog.
		rl.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				haveError = false;
				rl.setVisibility(View.GONE);
				dlog.show();
				initializeJSONArray(false);
			}
		});
		nocontent_layout = (RelativeLayout) gridView_layout.findViewById(R.id.no_content_layout);
		
		// The dialog must exist before initializeJSONArray runs, because that method shows it.
		dlog = ShowDialog.createLoadingDialog(getActivity(), "");
		
	    initializeJSONArray(false);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		return gridView_layout;
    }

	public boolean isError(){
		return haveError;
	}
	
    /**
     * isHeader is true for a pull-down refresh. It skips the loading dialog because the header
     * spinner already shows progress.
     */
    private void initializeJSONArray(final boolean isHeader){
    	try{
        	Runnable runnable = new Runnable() {
				public void run() {
					try {
						// The remaining filter arguments are fixed at zero or empty, so only the
						// page and the promotion id shape the request.
						productL = new ProductUtils().SearchProduct(currePageNum,bigClass, smlClass, sorts, searchKey, 0,"0", actId,"", 0, 0);
		    			handler.sendMessage(handler.obtainMessage(0));
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			if (isHeader==false)
		    	dlog.show();
			// The handler is created on the calling main thread, so initializeAdapter runs there.
			// It is assigned before the thread starts, so the worker posts to this handler.
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0){
						 initializeAdapter();
					}
				}
			};
			// A fetch exception sends no message, leaving the dialog or header spinner up.
			new Thread(runnable).start();
		}
		catch(Exception ex){
			
		}
    
    }
    
    /**
     * Fetches the page that follows the items the adapter already holds, as computed by
     * Common.GetPageCount from the item count and pagesize. The local currePageNum and productL
     * shadow the fields, so the field values stay as they were.
     */
    private void loadMoreAdapter(){
    	try{
        	Runnable runnable = new Runnable() {
				public void run() {
					try {
						int count = adapter.getCount();
						int currePageNum=Common.GetPageCount(count,pagesize)+1;
						List<ProductList> productL = new ProductUtils().SearchProduct(currePageNum,bigClass, smlClass, sorts, searchKey, 0,"0", actId,"", 0, 0);
						handler.sendMessage(handler.obtainMessage(0,productL));
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0){
						 // The page travels in msg.obj, not in productL.
						 loadMoreData((List)msg.obj);
						 mPullToRefreshView.onFooterRefreshComplete();
					}
				}
			};
			new Thread(runnable).start();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
    
    }
    
    /**
     * Builds a new adapter on each call, so a header refresh replaces the list instead of
     * appending to it. An exception, such as from a null list, shows the error layout, hides the
     * list and still closes both the dialog and the header spinner.
     */
    private void initializeAdapter() {
    	try{
    		haveError = false;
        	if(!productL.isEmpty()){
        		// A short first page is the last one; a full one lets the footer load the next.
        		mPullToRefreshView.isLastData = productL.size()<pagesize;
        		adapter = new ProductGridviewAdapter(getActivity().getApplicationContext(), productL, mobileWidth);
        		adapter.setNumColumns(1);
        		adapter.setOnGridClickListener(this);
        		
        		myGridView.setAdapter(adapter);
        		myGridView.setVisibility(View.VISIBLE);
        		nocontent_layout.setVisibility(View.GONE);
        	}         		
        	else{
        		// An empty result shows the no-content layout but leaves any earlier adapter in
        		// place.
        		nocontent_layout.setVisibility(View.VISIBLE);
        	}		
        	
        	dlog.dismiss();
        	mPullToRefreshView.onHeaderRefreshComplete();

    	}
    	catch(Exception ex){
    		haveError = true;
    		rl.setVisibility(View.VISIBLE);
        	myGridView.setVisibility(View.GONE);
        	dlog.dismiss();
        	mPullToRefreshView.onHeaderRefreshComplete();
    	}
    }

    private void loadMoreData (List<ProductList> objs){
    	try{
    		// A page shorter than pagesize marks the end so onFooterRefresh stops requesting
    		// more.
    		mPullToRefreshView.isLastData = objs.size()<pagesize;
        		
    		// Items are appended in order, and one notify then redraws the list.
    		for(ProductList p : objs){
    			adapter.addItem(p);
    		}
    		
    		adapter.notifyDataSetChanged();
    	}
    	catch(Exception ex){
    		mPullToRefreshView.onFooterRefreshComplete();
    	}
    }
	/**
	 * Once isLastData is set, a footer pull only closes the spinner and fetches nothing.
	 */
	public void onFooterRefresh(PullToRefreshView view) {
		if (mPullToRefreshView.isLastData==false)
			loadMoreAdapter();
    	else
    		mPullToRefreshView.onFooterRefreshComplete();
	}
	

	public void onHeaderRefresh(PullToRefreshView view) {
		// The page is reset to 1 so the refresh starts from the top.
		currePageNum=1;
		initializeJSONArray(true);
		
	}

	@Override
	public void onGridItemClicked(View v, int position, long itemId) {
		// ShowPrice is the formatted new price when IsPromotion is positive, and "0" otherwise.
		// "pprice" always carries the formatted new price. FLAG_ACTIVITY_NEW_TASK is added to the
		// launch.
		ProductList pl = (ProductList) adapter.getItem(position);
		
		String Producturl=pl.SpreadUrl;
		String Productname=pl.Name;
		String ShowPrice;
		String imgUrl=pl.ProductImgWX;
		String webId="go.aspx?id=" + pl.Id;
		String pId=pl.Id + "";
		String pPrice = CFun.GetMoney(pl.NewPrice);
		
		if (productL.get(position).IsPromotion>0){
			ShowPrice=CFun.GetMoney(pl.NewPrice);
		}
		else
		{
			ShowPrice="0";
		}
		Intent intent = new Intent();
		intent.putExtra("Productname",Productname); 
		intent.putExtra("producturl",Producturl); 
		intent.putExtra("showprice",ShowPrice); 
		intent.putExtra("webid",webId);
		intent.putExtra("imgurl",imgUrl);
		intent.putExtra("pid",pId);
		intent.putExtra("pprice",pPrice);
		intent.setClass(getActivity(), ContentActivity.class); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getActivity().startActivity(intent); 
	}
}
