/*
 * Shows a paged, auto-advancing banner of up to IMAGE_COUNT ad images with a matching row of dots,
 * where tapping an image opens PromotionActivity for that ad. Building the view starts a
 * background fetch of the ad list. The result comes back through handler1 to initUI, which
 * inflates the layout, builds the image views and dots, attaches the pager adapter and starts the
 * timer. A single-thread scheduler moves currentItem forward and posts to handler, which turns the
 * pager; manual swipes write the same currentItem under a lock on viewPager. Detaching from the
 * window shuts the timer down, and reattaching starts a new one.
 */
package com.galvefen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvalia.comp.ProductUtils;
import com.lorvalia.entities.AdInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 首页广告
 * 
 */
public class SlideShowAdView extends FrameLayout {

	// 圆点
	private List<View> dotViewsList;

	/**
	 * Null until initUI runs after the ad fetch, and also the lock object shared by SlideShowTask
	 * and onPageSelected.
	 */
	private ViewPager viewPager;

	// 当前轮播页
	private int currentItem = 0;

	// 定时任务
	private ScheduledExecutorService scheduledExecutorService;

	private Context context;

	// Handler
	private Handler handler = new Handler() {
		// Runs on the looper of the thread that built the view, so the pager is only touched
		// there, never on the timer thread that changed currentItem.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			viewPager.setCurrentItem(currentItem);
		}
	};
	/**
	 * Caps both the image views and the dots at five, the number of dot views (v_dot1 to v_dot5)
	 * that initUI looks up.
	 */
	private static int IMAGE_COUNT = 5;// 图片数量根据实际广告数量来定
	private static final int TIME_INTERVAL = 5; // 切换时间差
	private static final boolean isAutoPlay = true; // 是否自动播放
	// 显示图片View集合
	private List<ImageView> imageViewsList;
	/**
	 * Written by the fetch thread and read in initUI only after the handoff through handler1.
	 */
	private List<AdInfo> imageAd;
	private DisplayImageOptions options;
	private Handler handler1;

	public SlideShowAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initNeedUtil();
		initData(context);
	}

	/**
	 * One drawable serves as the loading, empty-URL and failure image; images are cached in memory
	 * and on disk, not scaled, and decoded as RGB_565.
	 */
	private void initNeedUtil() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.jky_jzsbe)
				.showImageForEmptyUri(R.drawable.jky_jzsbe)
				.showImageOnFail(R.drawable.jky_jzsbe).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * The call to this(context, null) reaches the three-argument constructor, which already sets
	 * context, builds options and starts the ad fetch; the lines after it set context and build
	 * options once more.
	 */
	public SlideShowAdView(Context context) {
		this(context, null);
		this.context = context;
		initNeedUtil();
	}

	public SlideShowAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		initNeedUtil();
	}

	/**
	 * 开始轮播图切换
	 */
	private void startPlay() {
		// Each call makes a new executor; its single thread keeps the ticks from overlapping, and
		// the first switch comes one interval after the start.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), TIME_INTERVAL, TIME_INTERVAL,
				TimeUnit.SECONDS);// 每5秒切换一次图片
	}

	/**
	 * 停止轮播图切换
	 */
	private void stopPlay() {
		// Only stops future ticks; the shut-down executor stays in the field so onAttachedToWindow
		// can tell that play was stopped.
		scheduledExecutorService.shutdown();
	}

	/**
	 * 离开窗口时停止轮播，重新显示时继续
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only after a detach has shut the timer down; before initUI the field is null,
		// so the first attach starts nothing.
		if (scheduledExecutorService != null && scheduledExecutorService.isShutdown())
			startPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (scheduledExecutorService != null)
			stopPlay();
	}

	/**
	 * 初始化相关Data
	 */
	private void initData(Context context) {
		imageViewsList = new ArrayList<ImageView>();
		dotViewsList = new ArrayList<View>();
		
		try {
		// 后台线程获取广告数据
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					imageAd = new ProductUtils().GetIndexAdInfo();
					handler1.sendMessage(handler1
							.obtainMessage(0));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		// Assigned before the thread starts, so run never sees a null handler1; it is bound to the
		// constructing thread's looper, so initUI runs there.
		handler1 = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					initUI();
				}
			};
		};
		Thread thread = new Thread(run);
		thread.start();
		}catch(Exception ex){
			}
	}

	/**
	 * 初始化Views等UI
	 */
	private void initUI() {
		try{
		// Attaching to this view is what lets the findViewById calls below find the pager and the
		// dots.
		LayoutInflater.from(context).inflate(R.layout.layout_slideadshow, this,
				true);
		// With seven ads this builds five views, with two ads it builds two.
		for (int i = 0; i < imageAd.size()
				&& i < IMAGE_COUNT; i++) {

			ImageView view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(imageAd.get(i).imgUrl, view,
					options);

			// Final copies of the ad fields, so each click listener keeps the values of its own
			// ad.
			final String className = imageAd.get(i).className;
			final int classId = imageAd.get(i).ClassId;
			final String imgU = imageAd.get(i).imgUrl;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 跳转到专题页面
					Intent intent = new Intent(SlideShowAdView.this.context,
							PromotionActivity.class);
					intent.putExtra("actid", classId);
					intent.putExtra("ctitle", className);
					intent.putExtra("cUrl", imgU);
					// Needed because the stored context may not be an Activity, and starting an
					// activity from a non-Activity context requires a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					SlideShowAdView.this.context.startActivity(intent);
				}
			});
			imageViewsList.add(view);
		}

		// The nesting adds one dot per ad up to five: with three ads, dots one to three are listed
		// and dots two and three are made visible.
		if (imageAd.size() > 0) {
			dotViewsList.add(findViewById(R.id.v_dot1));
			if (imageAd.size() > 1) {
				dotViewsList.add(findViewById(R.id.v_dot2));
				dotViewsList.get(1).setVisibility(View.VISIBLE);
				if (imageAd.size() > 2) {
					dotViewsList.add(findViewById(R.id.v_dot3));
					dotViewsList.get(2).setVisibility(View.VISIBLE);
					if (imageAd.size() > 3) {
						dotViewsList.add(findViewById(R.id.v_dot4));
						dotViewsList.get(3).setVisibility(View.VISIBLE);
						if (imageAd.size() > 4) {
							dotViewsList.add(findViewById(R.id.v_dot5));
							dotViewsList.get(4).setVisibility(View.VISIBLE);
						}
					}
				}
			}

		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		viewPager.setFocusable(true);
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());

		// startPlay creates a new executor on each call, so it runs once per built UI, and again
		// only after stopPlay has shut the last one down.
		if (isAutoPlay) {
			startPlay();
		}
		} catch(Exception ex){
			}
	}

	/**
	 * 销毁ImageView资源，回收内存
	 */
	private void destoryBitmaps() {

		// Reads IMAGE_COUNT entries, so the list must hold at least that many views.
		for (int i = 0; i < IMAGE_COUNT; i++) {
			ImageView imageView = imageViewsList.get(i);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				// 解除drawable对view的引用
				drawable.setCallback(null);
			}
		}
	}

	/**
	 * PagerAdapter
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Removes the view from the pager only; the list keeps it so instantiateItem can add the
		 * same view again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageViewsList.get(position));
		}

		/**
		 * The prebuilt view is both added and returned as the page key, which isViewFromObject
		 * then matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViewsList.get(position));
			return imageViewsList.get(position);
		}

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// The adapter keeps no state of its own to save, and restoreState has nothing to read
			// back.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}
	}

	/**
	 * 轮播图切换任务
	 * 
	 */
	private class SlideShowTask implements Runnable {

		@Override
		public void run() {
			// With three images, currentItem 2 becomes (2 + 1) % 3 = 0, so play wraps to the first
			// image; the lock makes the step start from any page a swipe just selected.
			synchronized (viewPager) {
				currentItem = (currentItem + 1) % imageViewsList.size();
				handler.obtainMessage().sendToTarget();
			}
		}

	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Hides the static isAutoPlay inside this listener: false after a drag starts, true once
		 * the pager settles toward a page.
		 */
		boolean isAutoPlay = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {
			switch (arg0) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
				isAutoPlay = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
				   // 当前为最后一张，此时从右向左滑，则切换到第一张
				if (viewPager.getCurrentItem() == viewPager.getAdapter()
						.getCount() - 1 && !isAutoPlay) {
					viewPager.setCurrentItem(0);
				}
				// 当前为第一张，此时从左向右滑，则切换到最后一张
				else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {

			synchronized (viewPager) {
				// Under the same lock as SlideShowTask, so the next automatic step continues from
				// the page the user chose.
				currentItem = pos;
			}
			// Both lists hold one entry per ad up to five, so pos always has a dot: with three
			// dots and pos 1, dot 1 turns black and dots 0 and 2 white.
			for (int i = 0; i < dotViewsList.size(); i++) {
				if (i == pos) {
					dotViewsList.get(pos)
							.setBackgroundResource(R.drawable.dot_black);
				} else {
					dotViewsList.get(i)
							.setBackgroundResource(R.drawable.dot_white);
				}
			}
		}

	}

}
