/*
 * Shows a pull-to-refresh, paged product list whose filters come from the fragment arguments,
 * fetching pages on worker threads and handing results to a Handler that runs on the UI thread.
 * onCreateView reads the filters, turns the sort keyword into a rank, builds a category header
 * when shown as the index, then either reuses a cached list (the index list or a first page cached
 * per classRank) or starts a fetch. Handler message 0 rebuilds the adapter from productL through
 * initializeAdapter, and message 1 appends a page through loadMoreData. Pulling the header reloads
 * page 1, and pulling the footer loads the next page until a short page marks the end.
 */
package com.galvefen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalia.Control.GridItemClickListener;
import com.lorvalia.Control.MyListView;
import com.lorvalia.comp.CFun;
import com.lorvalia.comp.Common;
import com.lorvalia.comp.DateUtil;
import com.lorvalia.comp.MainPreferences;
import com.lorvalia.comp.ProductUtils;
import com.lorvalia.comp.ShowDialog;
import com.lorvalia.entities.ProductList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProductFragment extends  Fragment implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener,GridItemClickListener{

	PullToRefreshView mPullToRefreshView;
	MyListView myGridView;
	/**
	 * Created in onCreateView on the UI thread, so handleMessage runs there; worker threads send
	 * what 0 after filling productL, or what 1 with the appended page in obj.
	 */
	private Handler  handler     = null;
    /**
     * Loading dialog, shown on creation and on retry and dismissed in initializeAdapter on both
     * its success and failure paths.
     */
    private Dialog dlog;
    private ProductGridviewAdapter adapter ;
    RelativeLayout nocontent_layout,rl;
    View gridView_layout,mView;       
    /**
     * Current first page: taken from MApplication.mainIndexData on the index or from the
     * per-classRank cache, and replaced by the worker thread in initializeJSONArray before message
     * 0 is sent.
     */
    List<ProductList> productL; 
    public boolean  isIndex = false,
    		isNetWork =false;
    int currePageNum = 1;
    /**
     * A page with fewer items than this is treated as the last page, so footer pulls stop
     * requesting more.
     */
    int pagesize = 40;
    int bigClass = 0;
    int smlClass = 0;
    int channel  = 0;
    int dayNews = 0;
    String sorts = "";
    private int mobileWidth;
    String sortRank = "1";//排序标识，1：起始标识（早上最新评论），2:销量从高到低，3：评论数量 ,4:价格由高到低,5:最新商品  
    TextView alterShow;
    LinearLayout alterTotalNewPanel;
    String searchKey,preDate = "";
    MainPreferences mPreferences;
    String secClass = "0";
    String classRank = "0";// 0首页，否则为类别号加排序标识,30分类限男鞋，31分类限女鞋  
    int lPrice = 0;
    int hPrice = 0;
    int tbClass = 0;
    int sexClass = 0;//1,男类  2,女类
    /**
     * Set only when initializeAdapter throws; cleared at the start of each rebuild and on retry,
     * and read through isError.
     */
    private boolean haveError = false;
    /**
     * Count of new items from the last first-page fetch, shown in the update banner;
     * loadMoreAdapter sets it to 0.
     */
    public int totalNew = 0;
    /**
     * Looked up only on the index and passed to the adapter, which shows it once rows past
     * position 5 are drawn.
     */
    ImageButton gotop =null;

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	mPreferences = new MainPreferences();
		mPreferences.initPrefences(getActivity());
    	// getArguments must be non-null here; missing int keys read as 0 and missing string keys
    	// as null, which the two checks below replace for searchKey and secClass.
    	channel = getArguments().getInt("channel");
    	bigClass = getArguments().getInt("bigclass");
    	smlClass = getArguments().getInt("smlclass");
    	searchKey = getArguments().getString("ckey");
    	isIndex = getArguments().getInt("index")==1;
    	isNetWork = getArguments().getInt("isfirst")==1;
    	sorts = getArguments().getString("sorts");
    	mobileWidth = getArguments().getInt("mwidth");
    	lPrice = getArguments().getInt("lprice");
    	hPrice = getArguments().getInt("hprice");
    	tbClass = getArguments().getInt("tbclass");
    	secClass = getArguments().getString("sec");
    	sexClass = getArguments().getInt("sex");
    	dayNews = getArguments().getInt("daynews", 0);
    	if(searchKey==null)searchKey = "";		
    	if(secClass==null)secClass = "0";
    	// Maps the sort keyword to the rank used in classRank: "ph2l" gives "4", while null or any
    	// unknown keyword gives "1", so each ordering gets its own cache entry.
    	if("sale2l".equals(sorts)){
    		sortRank = "2";
    	}else if("pl2h".equals(sorts)){
    		sortRank = "3";
        }else if("ph2l".equals(sorts)){
    		sortRank = "4";
        }else if("new".equals(sorts)){
    		sortRank = "5";
        }else{
    		sortRank = "1";
    	}
    	gridView_layout = inflater.inflate(R.layout.product_gridview, container, false);
    	gridView_layout.setEnabled(false);
    	mView = inflater.inflate(R.layout.list_item,container,false);
        mPullToRefreshView   = (PullToRefreshView) gridView_layout.findViewById(R.id.main_pull_refresh_view);    	
        myGridView = (MyListView) gridView_layout.findViewById(R.id.GV_DataBind);
        // Index mode uses views from the host activity (go-to-top button, update banner), adds the
        // category header and forces sorts to "index".
        if(isIndex){        	
        	gotop = (ImageButton)getActivity().findViewById(R.id.showtop);
        	gotop.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					myGridView.setSelection(0);
				}
			});
        	alterShow = (TextView)getActivity().findViewById(R.id.alterTotalNew);
        	alterTotalNewPanel=(LinearLayout)getActivity().findViewById(R.id.alterTotalNewPanel);
        	preDate = mPreferences.getPreDate(secClass);
        	sorts = "index";
    		View headerView =inflater.inflate(R.layout.indextop, null);    		
    		myGridView.addHeaderView(headerView);
    		final Context context = getActivity();
    		final View tochView = headerView.findViewById(R.id.slideshowView);
    		mPullToRefreshView.touchView(tochView);
    		myGridView.touchView(tochView);
    		// The slideshow view is handed to both touchView calls while the last visible position
    		// is 3 or less; once position 4 or later is visible, null is passed instead.
    		myGridView.setOnScrollListener(new AbsListView.OnScrollListener(){
				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
					if(myGridView.getLastVisiblePosition()>3){
						mPullToRefreshView.touchView(null);
						myGridView.touchView(null);
					}else{
						mPullToRefreshView.touchView(tochView);
						myGridView.touchView(tochView);
					}			
				}
				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {	
							
				}});   
            RelativeLayout nvzhuang = (RelativeLayout) headerView.findViewById(R.id.rlayout_nvzhuang);  
            nvzhuang.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View arg0) {  
                	// Each shortcut opens product_list with channel 0 and a fixed
                	// bigclass/smlclass; the two shoe entries both use smlclass 17 and differ only
                	// by sex 2 or 1, the same split classRank encodes as prefix 31 or 30.
                	Intent intent = new Intent();
            		intent.setClass(context, product_list.class);
            		intent.putExtra("channel",0);
            		intent.putExtra("bigclass",1);
            		intent.putExtra("smlclass",0);
            		intent.putExtra("ctitle", "女装");
            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		context.startActivity(intent);        			
                }  
             }); 
            RelativeLayout nvxie = (RelativeLayout) headerView.findViewById(R.id.rlayout_nvxie);  
            nvxie.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View arg0) {  
                	Intent intent = new Intent();
            		intent.setClass(context, product_list.class);
            		intent.putExtra("channel",0);
            		intent.putExtra("bigclass",0);
            		intent.putExtra("smlclass",17);
            		intent.putExtra("sex", 2);
            		intent.putExtra("ctitle", "女鞋");
            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		context.startActivity(intent);        			
                }  
             });
            RelativeLayout neiyi = (RelativeLayout) headerView.findViewById(R.id.rlayout_neiyi);  
            neiyi.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View arg0) {  
                	Intent intent = new Intent();
            		intent.setClass(context, product_list.class);
            		intent.putExtra("channel",0);
            		intent.putExtra("bigclass",0);
            		intent.putExtra("smlclass",13);
            		intent.putExtra("ctitle", "内衣");
            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		context.startActivity(intent);        			
                }  
             });
            RelativeLayout meizhuang = (RelativeLayout) headerView.findViewById(R.id.rlayout_meizhuang);  
            meizhuang.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View arg0) {  
                	Intent intent = new Intent();
            		intent.setClass(context, product_list.class);
            		intent.putExtra("channel",0);
            		intent.putExtra("bigclass",9);
            		intent.putExtra("smlclass",0);
            		intent.putExtra("ctitle", "美妆");
            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		context.startActivity(intent);        			
                }  
             });
            RelativeLayout nanzhuang = (RelativeLayout) headerView.findViewById(R.id.rlayout_nanzhuang);  
            nanzhuang.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View arg0) {  
                	Intent intent = new Intent();
            		intent.setClass(context, product_list.class);
            		intent.putExtra("channel",0);
            		intent.putExtra("bigclass",2);
            		intent.putExtra("smlclass",0);
            		intent.putExtra("ctitle", "男装");
            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		context.startActivity(intent);        			
                }  
             });
            RelativeLayout nanxie = (RelativeLayout) headerView.findViewById(R.id.rlayout_nanxie);  
            nanxie.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View arg0) {  
                	Intent intent = new Intent();
            		intent.setClass(context, product_list.class);
            		intent.putExtra("channel",0);
            		intent.putExtra("bigclass",0);
            		intent.putExtra("smlclass",17);
            		intent.putExtra("sex", 1);
            		intent.putExtra("ctitle", "男鞋");
            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		context.startActivity(intent);        			
                }  
             });
            RelativeLayout baobao = (RelativeLayout) headerView.findViewById(R.id.rlayout_baobao);  
            baobao.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View arg0) {  
                	Intent intent = new Intent();
            		intent.setClass(context, product_list.class);
            		intent.putExtra("channel",0);
            		intent.putExtra("bigclass",0);
            		intent.putExtra("smlclass",18);
            		intent.putExtra("ctitle", "箱包");
            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		context.startActivity(intent);        			
                }  
             });
            RelativeLayout gengduo = (RelativeLayout) headerView.findViewById(R.id.rlayout_gengduo);  
            gengduo.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View arg0) {  
                	Intent intent = new Intent(context,SearchActivity.class);
            		context.startActivity(intent);       			
                }  
             });    		
        	// Stored index list from the previous initializeAdapter on the index; while it is
        	// null, control falls through to a fetch below.
        	productL = MApplication.mainIndexData;
        }
        rl = (RelativeLayout)gridView_layout.findViewById(R.id.error);
		// Retry: hides the error panel, shows the loading dialog and fetches again with the
		// current currePageNum.
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				haveError = false;
				rl.setVisibility(View.GONE);
				dlog.show();
				initializeJSONArray();
			}
		});
	    nocontent_layout = (RelativeLayout) gridView_layout.findViewById(R.id.no_content_layout);
        dlog  = ShowDialog.createLoadingDialog(getActivity(),"");  
        dlog.show();
        
        // Must exist before any initializeJSONArray call below, because the worker thread sends
        // its result to this handler.
        handler   = new Handler() {							
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					// Only category lists have a classRank other than "0"; index and search
					// results are never stored in productClassFirstList.
					if(!classRank.equals("0"))MApplication.productClassFirstList.put(classRank, productL);
					initializeAdapter();
				}else{
					// Appends the page and stops the footer spinner; this message comes only from
					// loadMoreAdapter.
					loadMoreData((List<ProductList>)msg.obj);  
					mPullToRefreshView.onFooterRefreshComplete();
				}				
			}
		};
        // productL can be non-null here only on the index with a stored list: it is shown at once
        // and refetched only when isNetWork is set.
        if(productL!=null){
    		initializeAdapter();
    		if(isNetWork){
    			initializeJSONArray();
    		}
    	}else{
    		// Searches have no cache key, so they always fetch.
    		if(!searchKey.equals("")){
    			initializeJSONArray();
    		}else{
    			// Builds the cache key from class and sort rank: smlClass 17 with sex 1 and sorts
    			// "pl2h" gives "303", smlClass 13 with default sort gives "131", bigClass 9 gives
    			// "91"; with both classes 0 it stays "0".
    			if(smlClass>0){
    				if(smlClass==17){
    					if(sexClass==1){
        					classRank = "30" + sortRank;
        				}else{
        					classRank = "31" + sortRank;
        				}
    				}else{
    					classRank = smlClass + sortRank;
    				}    				
    			}else if(bigClass>0){
    				classRank = bigClass + sortRank;    				
    			}    			
    			if(MApplication.productClassFirstList.get(classRank)!=null && !MApplication.productClassFirstList.get(classRank).isEmpty()){
    				productL = MApplication.productClassFirstList.get(classRank);
    				if(productL.size()>0){
    					initializeAdapter();
        		        // A cached first page is shown immediately, then refreshed when
        		        // DateUtil.GetMinite reports more than 30 between now and
        		        // MApplication.preOnPauseDate, which is reset so the next fragment reuses
        		        // the cache.
        		        if(DateUtil.GetMinite(new Date(), MApplication.preOnPauseDate)>30){
        		        	MApplication.preOnPauseDate = new Date();
        		        	currePageNum = 1;
        		        	initializeJSONArray();
        		        }
    				}else{
    					initializeJSONArray();
    				}    			
    			}else{
    				initializeJSONArray();
    			}
    		}   
    	}
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);  
        return gridView_layout;
    }

    public boolean isError(){
    	return this.haveError;
    }
    /**
     * Runs SearchProduct on a new thread for currePageNum and writes productL and totalNew before
     * sending message 0, so initializeAdapter reads them on the UI thread; exceptions are printed
     * and no message is sent.
     */
    public void initializeJSONArray() {
        try {
            Runnable   run   = new Runnable() {   
                @Override   
                public void run() {   									
                	try {
                    // Only the index and secClass "3" pass a previous date; it comes from
                    // preferences per secClass, falling back to DateUtil.GetPreDate when none is
                    // stored.
                    if(isIndex || secClass.equals("3")){
	        			preDate =mPreferences.getPreDate(secClass);
	        			if(preDate.equals("")) preDate = DateUtil.GetPreDate();
	        		} 
                	
                	ProductUtils cUtil = new ProductUtils();
                	productL = cUtil.SearchProduct(currePageNum, bigClass, smlClass, sorts, searchKey, 0, secClass, 0,preDate,sexClass,dayNews);  
                	totalNew = cUtil.totalNew;
                    handler.sendMessage(handler.obtainMessage(0));
                	} catch (Exception e) { 
                        e.printStackTrace();
                    } 
                }   
            }; 
            new Thread(run).start();  
        } catch (Exception e) {
        }  
    }  	

	/**
	 * Fetches the page after those already shown: Common.GetPageCount is given the adapter's item
	 * count and page size, and one is added; if it reports 2 pages for 80 items, page 3 is
	 * requested. The page number is a local, so the currePageNum field stays unchanged.
	 */
	private void loadMoreAdapter(){		
		try{
			Runnable   run   = new Runnable() {   
	            @Override   
	            public void run() { 
	            	try { 	            		
	            		int	count = adapter.getItemCount();
	            		int	currePageNum = Common.GetPageCount(count, pagesize)+1;
	            		ProductUtils cUtil = new ProductUtils();
	            		// An empty preDate is passed for appended pages, and totalNew is zeroed so
	            		// the banner logic sees no new items.
	            		List<ProductList> productL=cUtil.SearchProduct(currePageNum, bigClass, smlClass, sorts, searchKey, 0, secClass, 0,"",sexClass,dayNews);  
	            		totalNew =0;
	                    handler.sendMessage(handler.obtainMessage(1,productL));	            		
	            	} catch (Exception e) {
	            		e.printStackTrace();
	                }
	            }   
	        }; 
			new Thread(run).start();  
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	
    /**
     * Runs on the UI thread and builds a new adapter from productL each time, replacing the old
     * one; an empty list only shows the no-content layout, and any exception switches to the error
     * panel.
     */
    private void initializeAdapter() {    	
    	try{
    		haveError = false;
            dlog.dismiss();
            if(!productL.isEmpty()){
        		// For example, 25 items with pagesize 40 sets isLastData, so the next footer pull
        		// just completes.
        		if(productL.size()<pagesize){
            		mPullToRefreshView.isLastData = true;
            	}else{
            		mPullToRefreshView.isLastData = false;
            	}
        		// A copy is passed because addItem appends to the adapter's list; productL itself
        		// may be held in productClassFirstList or mainIndexData.
        		adapter = new ProductGridviewAdapter(getActivity().getApplicationContext(),new ArrayList(productL) ,mobileWidth);  
        		adapter.setGoBtn(gotop);
            	adapter.setNumColumns(1);
        		adapter.setOnGridClickListener(this);
        	    myGridView.setAdapter(adapter); 
        	    myGridView.setVisibility(View.VISIBLE);
        	    nocontent_layout.setVisibility(View.GONE);
        	    // Kept so the next index fragment can show this list before fetching.
        	    if(isIndex) MApplication.mainIndexData = productL;
            }else{
            	nocontent_layout.setVisibility(View.VISIBLE);
            }
        	mPullToRefreshView.onHeaderRefreshComplete();
        	// alterShow is set only on the index; after a page-1 load it shows the count of new
        	// items for 2 seconds when positive, then records the current time as the previous
        	// date for this secClass, read back in initializeJSONArray.
        	if(alterShow!=null&&currePageNum==1){
        		if(totalNew>0){
	        		alterShow.setText("成功更新"+totalNew+"件商品");
	        		alterTotalNewPanel.setVisibility(View.VISIBLE);
		            new Handler().postDelayed(new Runnable(){
		                @Override
		                public void run() {
		                    alterTotalNewPanel.setVisibility(View.GONE);
		                }
		            }, 2000);   
        		}
        		mPreferences.setPreDate(DateUtil.GetCurrentDateTime(), secClass);
        	}            	  
        } catch (Exception e) {
        	// Any exception during the rebuild hides the list behind the error panel, whose tap
        	// runs the retry set up in onCreateView.
        	haveError = true;
        	rl.setVisibility(View.VISIBLE);
        	myGridView.setVisibility(View.GONE);
        	dlog.dismiss();
        	mPullToRefreshView.onHeaderRefreshComplete();
        }
    }
    

    private void loadMoreData(List<ProductList> objs){
    	try{
    		// A short page marks the end of the data, as in initializeAdapter; a failure such as a
    		// null page only ends the footer refresh.
    		if(objs.size()<pagesize){
        		mPullToRefreshView.isLastData = true;
        	}else{
        		mPullToRefreshView.isLastData = false;
        	}
    		for(ProductList obj : objs){
    			adapter.addItem(obj);
    		}
    		adapter.notifyDataSetChanged();
    	}catch(Exception e){
    		mPullToRefreshView.onFooterRefreshComplete();
    	}
    }
    
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down always restarts from page 1 and rebuilds the adapter through message 0.
		currePageNum = 1;
		initializeJSONArray();
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {		
		// Once isLastData is set, the footer pull completes at once without fetching.
		if(!mPullToRefreshView.isLastData){
			loadMoreAdapter();
		}else{
			mPullToRefreshView.onFooterRefreshComplete();	 
		}
	
	}

	@Override
	public void onGridItemClicked(View v, int position, long itemId) {
		// position indexes the adapter's own list, which includes appended pages.
		ProductList pl =  (ProductList) adapter.getItem(position);
		
		String Producturl = pl.SpreadUrl;
        String Productname =  pl.Name;
        String imgUrl = pl.ProductImgWX;
        String webId = "go.aspx?id=" + pl.Id;
        String pId   = pl.Id + "";
        String pPrice = CFun.GetMoney(pl.NewPrice);//现价
        String ShowPrice = pl.IsPromotion>0?GetMoney(pl.NewPrice):"0";//促销商品才显示价格
        
		Intent intent = new Intent();  
        intent.putExtra("Productname", Productname);         
        intent.putExtra("producturl", Producturl);  
        intent.putExtra("showprice", ShowPrice);
        intent.putExtra("webid", webId);
        intent.putExtra("imgurl", imgUrl);
        intent.putExtra("pid", pId);
        intent.putExtra("pprice", pPrice);
        intent.setClass(getActivity(), ContentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
	}
	
	/**
	 * Rounds to one decimal and drops a ".0": 12.34 becomes 123.4, rounds to 123, gives "12.3";
	 * 12.0 gives "12.0" and then "12". A null price throws when unboxed and the empty string is
	 * returned.
	 */
	public String GetMoney(Double price) {

    	String rs = "";
    	try{
    		rs = String.valueOf(Math.round(price*10)/10.0);
    		if(rs.indexOf(".0")>0){
    			rs = rs.replace(".0","");
    		}
    	}catch(Exception e){
    	}
    	return rs;
    }
}
