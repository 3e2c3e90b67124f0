/*
 * Exercises MainActivity's home screen, built fresh for each test after the server starts and the
 * cached home data is cleared. The tests cover first load, the slideshow, the update banner and
 * registrations, scroll-to-top, the bottom tabs, the back key's two steps, and pulling the list to
 * reload and to page. list and items find a screen's product list and its inner adapter, and drag
 * feeds a touch gesture through the activity; the other test classes reuse all three.
 */
package com.galvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalia.comp.MainPreferences;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private ShopServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private View screen;

	@Before
	public void start() {
		server = AppRun.server();
		// Without this, data cached by an earlier test would be shown instead of loaded from the
		// server.
		MApplication.mainIndexData = null;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		screen = main.getWindow().getDecorView();
	}

	/**
	 * Each list screen uses the id GV_DataBind, so the root given chooses whose list is found.
	 */
	static ListView list(View root) {
		return (ListView) root.findViewById(R.id.GV_DataBind);
	}

	static ListAdapter items(ListView list) {
		ListAdapter a = list.getAdapter();
		// Lists with header views wrap their adapter; the wrapped one is the product adapter the
		// tests inspect.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static void waitForItems(final View root) {
		AppRun.waitFor(() -> list(root) != null && list(root).getAdapter() != null);
	}

	@Test
	public void startShowsHomeListAdsAndBannerAndRegisters() {
		waitForItems(screen);
		ProductGridviewAdapter home = (ProductGridviewAdapter) items(list(screen));
		// The first page holds 40 products.
		assertEquals(40, home.getItemCount());
		// A loading dialog must have been shown and is now dismissed; the call assumes one exists.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("碎花雪纺连衣裙", ((com.lorvalia.entities.ProductList) home.getItem(0)).Name);
		AppRun.waitFor(() -> main.findViewById(R.id.viewPager) != null);
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
		TextView banner = (TextView) main.findViewById(R.id.alterTotalNew);
		assertTrue(banner.getText().toString().matches("成功更新\\d+件商品"));
		assertEquals(MApplication.WX_APP_ID, WXAPIFactory.registeredAppId);
		PushMessageReceiver receiver = (PushMessageReceiver) shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(PushMessageReceiver.ACTION)).get(0);
		// The push receiver's registration id is expected to be the app id with the prefix "reg-".
		assertEquals("reg-" + MainActivity.APP_ID, ReflectionHelpers.getField(receiver, "mRegId"));
		MainPreferences prefs = new MainPreferences();
		prefs.initPrefences(main);
		final String code = prefs.getMCode();
		// The install code kept in preferences must reach the server.
		AppRun.waitFor(() -> server.installs.contains(code));
		// No alert dialog, such as an update prompt, may appear.
		assertTrue(ShadowDialog.getLatestDialog() == null || !(ShadowDialog.getLatestDialog() instanceof AlertDialog));

		// closing the screen stops the ads' autoplay
		ExecutorService autoplay = ReflectionHelpers.getField(main.findViewById(R.id.slideshowView), "scheduledExecutorService");
		assertFalse(autoplay.isShutdown());
		// Taking the activity down to destroy must shut the executor down.
		controller.pause().stop().destroy();
		assertTrue(autoplay.isShutdown());
	}

	@Test
	public void scrollToTopButton() {
		waitForItems(screen);
		ListView list = list(screen);
		// Scrolling to row 12 makes the to-top button show.
		list.setSelection(12);
		AppRun.waitFor(() -> main.findViewById(R.id.showtop).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.showtop).performClick();
		AppRun.waitFor(() -> list.getFirstVisiblePosition() == 0);
	}

	@Test
	public void bottomTabsLoadTheirLists() {
		waitForItems(screen);
		main.findViewById(R.id.radio_nav1).performClick();
		View dayNew = main.findViewById(R.id.fragment_container2);
		assertEquals(View.VISIBLE, dayNew.getVisibility());
		// Opening another tab hides the home panel.
		assertEquals(View.GONE, main.findViewById(R.id.fragment_container1Panel).getVisibility());
		waitForItems(dayNew);
		assertEquals(16, ((ProductGridviewAdapter) items(list(dayNew))).getItemCount());

		main.findViewById(R.id.radio_nav2).performClick();
		View brands = main.findViewById(R.id.fragment_container3);
		waitForItems(brands);
		assertEquals(4, items(list(brands)).getCount());
		View row = items(list(brands)).getView(0, null, list(brands));
		// The first brand row's remaining time is expected to read two days.
		assertEquals("剩2天", ((TextView) row.findViewById(R.id.salt_time)).getText().toString());

		main.findViewById(R.id.radio_nav3).performClick();
		View promotion = main.findViewById(R.id.fragment_container4);
		waitForItems(promotion);
		assertEquals(15, ((ProductGridviewAdapter) items(list(promotion))).getItemCount());
	}

	@Test
	public void backKeyReturnsHomeThenAsksBeforeExit() {
		waitForItems(screen);
		main.findViewById(R.id.radio_nav1).performClick();
		// The first back press from another tab returns to the home panel without asking.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_container1Panel).getVisibility());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		// Cancelling the exit prompt keeps the activity running.
		exit.getWindow().findViewById(R.id.btn_cancel).performClick();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());

		// An entry is added so that the exit path's clearing of the cache can be seen.
		MApplication.productListZDG.put("1", new java.util.ArrayList<com.lorvalia.entities.ProductList>());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.btn_ok).performClick();
		assertTrue(MApplication.productListZDG.isEmpty());
		assertTrue(main.isFinishing());
	}

	static void drag(android.app.Activity activity, View over, float dy) {
		int[] at = new int[2];
		over.getLocationInWindow(at);
		// A downward drag starts at 60% of the view's height and an upward one at 90%, leaving
		// room for the travel.
		float x = at[0] + over.getWidth() / 2f, y = at[1] + over.getHeight() * (dy > 0 ? 0.6f : 0.9f);
		long t = android.os.SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Six moves of dy / 6 each, then a final move to the end point.
		for (int i = 1; i <= 6; i++)
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 6, 0));
		// held still before it lifts, so nothing flings on
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	@Test
	public void pullDownReloadsAndPullUpLoadsNextPageUntilAShortOne() throws Exception {
		waitForItems(screen);
		final ListView list = list(screen);
		final ListAdapter first = list.getAdapter();
		drag(main, list, 300);
		// A reload installs a new adapter, so identity shows that the pull-down refresh ran.
		AppRun.waitFor(() -> list.getAdapter() != first);

		final ProductGridviewAdapter home = (ProductGridviewAdapter) items(list);
		// waitFor(() -> true) runs the main looper once, so the list lays out at its end before
		// the drag.
		list.setSelection(list.getCount() - 1);
		AppRun.waitFor(() -> true);
		drag(main, list, -300);
		// 46 = the 40 already shown plus a short page of 6, which sets isLastData.
		AppRun.waitFor(() -> home.getItemCount() == 46);
		PullToRefreshView pull = (PullToRefreshView) main.findViewById(R.id.main_pull_refresh_view);
		assertTrue(pull.isLastData);

		// after a short page, pulling up asks the server for nothing more
		final int asked = server.requests.size();
		list.setSelection(list.getCount() - 1);
		AppRun.waitFor(() -> true);
		drag(main, list, -300);
		// Gives any background request time to reach the server before the check.
		Thread.sleep(300);
		AppRun.waitFor(() -> true);
		assertFalse(server.requests.subList(asked, server.requests.size()).stream().anyMatch(r -> r.contains("productlist")));
		assertEquals(46, home.getItemCount());
	}
}
