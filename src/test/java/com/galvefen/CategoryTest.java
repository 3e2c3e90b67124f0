/*
 * Checks the class screens. A home header shortcut opens a product list whose sort bar reorders
 * it. Each search-screen button opens product_list with its own title and class extras. The class
 * tab's left column filters the class grid. Expected orders are worked out from the values the
 * list shows, and each check polls with AppRun.waitFor because loads finish off the main thread.
 */
package com.galvefen;

import static com.galvefen.HomeTest.items;
import static com.galvefen.HomeTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.lorvalia.entities.ProductList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	@Before
	public void start() {
		AppRun.server();
	}

	/** The names or prices of the list now shown, once it has count items. */
	static List<Object> shown(final Activity activity, final String field, final int count) {
		// The list and its adapter are looked up again on each poll, because a reload may replace
		// the adapter.
		final View screen = activity.getWindow().getDecorView();
		AppRun.waitFor(() -> list(screen) != null && list(screen).getAdapter() != null
				&& ((ProductGridviewAdapter) items(list(screen))).getItemCount() == count);
		ProductGridviewAdapter adapter = (ProductGridviewAdapter) items(list(screen));
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			ProductList p = (ProductList) adapter.getItem(i);
			// "Name" gives Name, "NewPrice" gives NewPrice, and any other field gives SaleTotal.
			values.add(field.equals("Name") ? p.Name : field.equals("NewPrice") ? p.NewPrice : (Object) p.SaleTotal);
		}
		return values;
	}

	static void waitForShown(final Activity activity, final String field, final List<Object> expected) {
		// Polls until the values shown equal expected in order; shown itself first waits for the
		// item count.
		AppRun.waitFor(() -> shown(activity, field, expected.size()).equals(expected));
	}

	@Test
	public void headerShortcutOpensClassListAndSortBarReorders() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home list must be loaded before the header shortcut is tapped.
		HomeTest.waitForItems(main.getWindow().getDecorView());
		main.findViewById(R.id.rlayout_nvxie).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(17, open.getIntExtra("smlclass", 0));
		assertEquals(2, open.getIntExtra("sex", 0));
		product_list shoes = Robolectric.buildActivity(product_list.class, open).setup().get();
		assertEquals("女鞋", ((android.widget.TextView) shoes.findViewById(R.id.top_category)).getText().toString());
		List<Object> names = shown(shoes, "Name", 3);
		assertEquals(List.of("女士单鞋", "百搭小白鞋", "平底乐福鞋"), names);

		// The expected orders come from the prices shown, so the test holds whatever the server's
		// prices are; sort(null) uses their natural order.
		List<Object> prices = shown(shoes, "NewPrice", 3);
		List<Object> low = new ArrayList<Object>(prices);
		low.sort(null);
		List<Object> high = new ArrayList<Object>(low);
		java.util.Collections.reverse(high);
		// The first tap on the price button sorts ascending and a second tap descending.
		shoes.findViewById(R.id.radio_3).performClick();
		waitForShown(shoes, "NewPrice", low);
		shoes.findViewById(R.id.radio_3).performClick();
		waitForShown(shoes, "NewPrice", high);

		// Sales are expected highest first.
		List<Object> sales = new ArrayList<Object>(shown(shoes, "SaleTotal", 3));
		sales.sort(java.util.Collections.reverseOrder());
		shoes.findViewById(R.id.radio_2).performClick();
		waitForShown(shoes, "SaleTotal", sales);
	}

	@Test
	public void searchScreenButtonsOpenTheirClasses() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Each button pairs with the text at the same index in opened, built as title, bigclass,
		// smlclass and sex; a missing extra would print -1, or 0 for sex.
		int[] ids = { R.id.radio_1, R.id.radio_2, R.id.radio_3, R.id.radio_4, R.id.radio_5, R.id.radio_6,
				R.id.radio_7, R.id.radio_8, R.id.radio_9, R.id.radio_10, R.id.radio_11 };
		String[] opened = { "女装 1 0 0", "女鞋 0 17 2", "箱包 0 18 0", "美妆 9 0 0", "配饰 6 0 0", "内衣 0 13 0",
				"男装 2 0 0", "男鞋 0 17 1", "中老年 1 16 0", "母婴 4 0 0", "运动装 0 27 0" };
		for (int i = 0; i < ids.length; i++) {
			search.findViewById(ids[i]).performClick();
			Intent open = shadowOf(search).getNextStartedActivity();
			assertEquals(product_list.class.getName(), open.getComponent().getClassName());
			assertEquals(opened[i], open.getStringExtra("ctitle") + " " + open.getIntExtra("bigclass", -1) + " "
					+ open.getIntExtra("smlclass", -1) + " " + open.getIntExtra("sex", 0));
		}
		// The search key opens the word search screen, not a product list.
		search.findViewById(R.id.searchKey).performClick();
		assertEquals(SearchWordActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void classGridFiltersByLeftButtonAndOpensAClass() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.radio_nav2).performClick();
		main.GetSearchFragment();
		final View tab = main.findViewById(R.id.fragment_container3);
		AppRun.waitFor(() -> tab.findViewById(R.id.pclassGrid) != null
				&& ((GridView) tab.findViewById(R.id.pclassGrid)).getChildCount() > 0);
		assertEquals("连衣裙 童装 内衣 面膜 鞋子 箱包 运动装", names(((GridView) tab.findViewById(R.id.pclassGrid)).getAdapter()));

		// a view built again for the loaded classes shows them at once
		Fragment classes = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container3);
		// Detaching and attaching rebuilds the fragment's view, and each
		// executePendingTransactions applies the change at once.
		main.getSupportFragmentManager().beginTransaction().detach(classes).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		main.getSupportFragmentManager().beginTransaction().attach(classes).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		// Looked up again because the old grid went with the old view; its names are checked
		// before any wait.
		final GridView grid = (GridView) tab.findViewById(R.id.pclassGrid);
		assertEquals("连衣裙 童装 内衣 面膜 鞋子 箱包 运动装", names(grid.getAdapter()));
		AppRun.waitFor(() -> grid.getChildCount() > 0);

		// each left-hand button, once scrolled into view, stands at its full height, and a tap filters
		final ViewGroup column = (ViewGroup) tab.findViewById(R.id.searchLeft_group);
		String[] filtered = { "连衣裙 童装 内衣 面膜 鞋子 箱包 运动装", "连衣裙 内衣 中老年", "T恤 运动装", "鞋子 箱包", "童装",
				"家纺", "项链", "耳机", "零食", "面膜 口红" };
		for (int i = 0; i < filtered.length; i++) {
			View button = column.getChildAt(i);
			Rect seen = new Rect();
			// Drags the column's parent up by 100 px, at most ten times, until the button's
			// visible rect is as tall as the button.
			for (int drags = 0; drags < 10 && !(button.getGlobalVisibleRect(seen) && seen.height() == button.getHeight()); drags++)
				HomeTest.drag(main, (View) column.getParent(), -100);
			assertTrue(button.getGlobalVisibleRect(seen) && seen.height() == button.getHeight());
			int[] at = new int[2];
			button.getLocationInWindow(at);
			long t = SystemClock.uptimeMillis();
			// A real down and up, 10 px in from the left edge at the middle of the visible part,
			// so the tap goes through touch dispatch and the scroll container.
			main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + seen.height() / 2, 0));
			main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + seen.height() / 2, 0));
			final String shown = filtered[i];
			AppRun.waitFor(() -> names(grid.getAdapter()).equals(shown));
		}
		// The last filter leaves two classes; once both cells are laid out, child 1 is the second
		// one.
		AppRun.waitFor(() -> grid.getChildCount() == 2);
		grid.getChildAt(1).findViewById(R.id.itemtable).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("口红 9 22", open.getStringExtra("ctitle") + " " + open.getIntExtra("bigclass", -1) + " "
				+ open.getIntExtra("smlclass", -1));
	}

	private static String names(ListAdapter adapter) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			s.append(i > 0 ? " " : "").append(((com.lorvalia.entities.ProductClass) adapter.getItem(i)).Name);
		return s.toString();
	}
}
