/*
 * Shows a two-column list of products for one category, optionally narrowed to a brand, with
 * pull-down refresh and pull-up paging. Network calls run on plain threads and report back through
 * one main-thread handler: message 1 brings a first page in productL, which initializeAdapter
 * binds, and message 0 brings a further page, which loadMoreData appends. A full first page of a
 * category without a brand is kept in MApplication.productListZDG and reused when the fragment is
 * built again. A page shorter than pagesize sets isLastData, so footer refreshes stop calling the
 * server; tapping an item opens ContentActivity with its details.
 */
package com.galvefen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorvalia.Control.GridItemClickListener;
import com.lorvalia.comp.CFun;
import com.lorvalia.comp.Common;
import com.lorvalia.comp.ProductUtils;
import com.lorvalia.comp.ShowDialog;
import com.lorvalia.entities.ProductList;

import java.util.ArrayList;
import java.util.List;

public class WorthFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, GridItemClickListener {

	PullToRefreshView mPullToRefreshView;

	ListView myGridView;
	private worthGridviewAdapter adapter;

	RelativeLayout rl;
	RelativeLayout nocontent_layout;

	private Handler handler = null;

	private Dialog dlog;
	View gridView_layout;
	View mView;
	private int mobileWidth;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	/**
	 * Category from the bigclass argument; also the key, as text, of the shared product-list
	 * cache.
	 */
	private int bigClass;

	/**
	 * A value above zero means a brand query, which neither reads nor writes the cache.
	 */
	private int brandId = 0;

	/**
	 * Only the first-page fetch uses this field; paging works out its own page number from the
	 * adapter's item count.
	 */
	int currePageNum = 1;
	int pagesize = 40;

	public boolean haveError = false;

	List<ProductList> productL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 获取设置的配置信息

		bigClass = getArguments().getInt("bigclass", 0);
		// All three arguments default to 0 when absent.
		mobileWidth = getArguments().getInt("mwidth", 0);
		brandId = getArguments().getInt("brandid", 0);

		// 显示页面内容
		gridView_layout = inflater.inflate(R.layout.product_worthgridview,
				container, false);
		gridView_layout.setEnabled(false);
		// 物品列表项
		mView = inflater.inflate(R.layout.worthlist_item, container, false);

		mPullToRefreshView = (PullToRefreshView) gridView_layout
				.findViewById(R.id.main_pull_refresh_view);
		myGridView = (ListView) gridView_layout.findViewById(R.id.GV_DataBind);

		// 重新加载的页面
		rl = (RelativeLayout) gridView_layout.findViewById(R.id.error);
		// Tapping the error layout clears the error state and loads the first page again with the
		// loading dialog.
		rl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// 隐藏错误页面
				haveError = false;
				rl.setVisibility(View.GONE);
				dlog.show();
				initializeJSONArray(false);
			}

		});

		// 没内容显示
		nocontent_layout = (RelativeLayout) gridView_layout
				.findViewById(R.id.no_content_layout);
		// 显示正在加载的动画
		dlog = ShowDialog.createLoadingDialog(getActivity(), "");

		// Message 0 carries an appended page in obj; any other value means productL now holds a
		// fresh first page.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					loadMoreData((List<ProductList>) msg.obj);
					mPullToRefreshView.onFooterRefreshComplete();
				} else {
					// The full first page of a category view without a brand goes into the
					// shared cache keyed by category, so such views can reuse it later.
					if (brandId <= 0)
						MApplication.productListZDG.put(bigClass + "", productL);
					initializeAdapter();
				}
			};
		};

		// 若是查询品牌加载的数据 则不从缓存中取数据
		if (brandId <= 0) {
			// A cached, non-empty list is shown straight away with no network call; a missing or
			// empty one is fetched.
			productL = MApplication.productListZDG.get(bigClass + "");

			if (productL != null && !productL.isEmpty()) {
				initializeAdapter();
			} else {
				initializeJSONArray(false);
			}
		} else {
			initializeJSONArray(false);
		}

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		return gridView_layout;
	}

	// 获取数据
	private void initializeJSONArray(boolean isHeader) {
		try {

			// 启动一个子线程，在子线程联系后台服务器，在通过handler传回主线程
			Runnable run = new Runnable() {

				@Override
				public void run() {
					try {
						// Replaces the shared productL before the handler reads it, so the message
						// must follow this assignment.
						productL = new ProductUtils().SearchProductWorth(
								currePageNum, bigClass, brandId);
						handler.sendMessage(handler
								.obtainMessage(1));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			// A header refresh skips the loading dialog, since the pull view is already showing
			// its own refresh state.
			if (!isHeader) {
				dlog.show();
			}
			Thread thread = new Thread(run);
			thread.start();
		} catch (Exception ex) {
		}
	}

	// 底部更新的列表数据适配器
	private void loadMoreAdapter() {
		try {

			// 启动一个子线程，在子线程联系后台服务器，在通过handler传回主线程
			Runnable run = new Runnable() {

				@Override
				public void run() {
					try {
						// The page to request is one more than Common.GetPageCount of the items
						// already loaded and pagesize.
						int count = adapter.getItemCount();
						int currePageNum = 1 + Common.GetPageCount(count,
								pagesize);

						List<ProductList> productL = new ProductUtils()
								.SearchProductWorth(currePageNum, bigClass,
										brandId);
						handler.sendMessage(handler.obtainMessage(
								0, productL));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			Thread thread = new Thread(run);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 物品数据适配器
	private void initializeAdapter() {
		try {

			haveError = false;
			// A null productL throws here and ends in the error branch below.
			if (!productL.isEmpty()) {
				mPullToRefreshView.isLastData = false;
				// Fewer than pagesize items marks the last page, so footer refresh stops asking
				// the server.
				if (productL.size() < pagesize) {
					mPullToRefreshView.isLastData = true;
				}
				// The adapter gets a copy, so items it appends later do not grow the list kept in
				// the cache.
				adapter = new worthGridviewAdapter(getActivity()
						.getApplicationContext(), new ArrayList<ProductList>(
						productL), mobileWidth);

				adapter.setNumColumns(2);
				adapter.setOnGridClickListener(this);

				myGridView.setAdapter(adapter);
				myGridView.setVisibility(View.VISIBLE);
				nocontent_layout.setVisibility(View.GONE);

			} else {
				nocontent_layout.setVisibility(View.VISIBLE);
			}
			dlog.dismiss();
			mPullToRefreshView.onHeaderRefreshComplete();
		} catch (Exception ex) {
			// Any failure while binding shows the error layout in place of the list, and still
			// dismisses the dialog and ends the header refresh.
			haveError = true;
			rl.setVisibility(View.VISIBLE);
			myGridView.setVisibility(View.GONE);
			dlog.dismiss();
			mPullToRefreshView.onHeaderRefreshComplete();
		}
	}

	// 底部更新数据适配器
	private void loadMoreData(List<ProductList> objs) {
		try {
			mPullToRefreshView.isLastData = false;
			// With pagesize 40, a page of 40 leaves paging on and a page of 25 marks the last
			// page.
			if (objs.size() < pagesize) {
				mPullToRefreshView.isLastData = true;
			}
			for (ProductList item : objs) {
				adapter.addItem(item);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			mPullToRefreshView.onFooterRefreshComplete();
		}

	}

	// 底部刷新
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After the last page, the footer finishes at once without a request.
		if (!mPullToRefreshView.isLastData) {
			loadMoreAdapter();
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	// 头部刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Starting again from page 1; the result replaces the adapter and, when no brand is set,
		// the cached list.
		currePageNum = 1;
		initializeJSONArray(true);
	}

	@Override
	public void onGridItemClicked(View v, final int position, long itemId) {
		// 获取联盟网页地址,产品名称,产品网址
		ProductList pl = (ProductList) adapter.getItem(position);
		String Producturl = pl.SpreadUrl;
		String Productname = pl.Name;
		String imgUrl = pl.ProductImgWX;
		String webId = "go.aspx?id=" + pl.Id;
		String pId = pl.Id + "";
		String pPrice = CFun.GetMoney(pl.NewPrice);
		String ShowPrice;
		// Only promoted items send a shown price; others send "0", while pprice is always the
		// formatted price.
		if (pl.IsPromotion > 0) {// 促销
			ShowPrice = GetMoney(pl.NewPrice);
		} else {
			ShowPrice = "0";
		}
		// 跳转到内容页面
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

	public String GetMoney(Double price) {
		String mPrice = "";
		try {
			// Rounds to one decimal, then strips ".0": 12.34 becomes 12.3 and shows "12.3", while
			// 12.0 shows "12"; a null price throws when unboxed and the catch returns "".
			mPrice = String.valueOf(Math.round(price * 10) / 10.0);
			if (mPrice.indexOf(".0") > 0) {
				mPrice = mPrice.replace(".0", "");
			}
		} catch (Exception ex) {
			mPrice = "";
		}
		return mPrice;
	}

}
