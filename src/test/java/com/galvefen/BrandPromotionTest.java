/*
 * Drives the brand and promotion screens against the shop server started before each test. A brand
 * row on the second home tab opens that brand's product list in two columns. BrandActivity lists
 * the brands of the class named in its intent. Tapping the first slideshow page opens the
 * promotion screen with its banner and closes it again.
 */
package com.galvefen;

import static com.galvefen.HomeTest.items;
import static com.galvefen.HomeTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalia.entities.ProductBrand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrandPromotionTest {

	@Before
	public void start() {
		AppRun.server();
	}

	@Test
	public void brandRowOpensItsTwoColumnProductList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.radio_nav2).performClick();
		View brands = main.findViewById(R.id.fragment_container3);
		HomeTest.waitForItems(brands);
		// Builds row 0's view straight from the adapter, not from the laid-out list, and taps its
		// brand area. The activity is started from the application context, so the intent is read
		// from the application's shadow.
		items(list(brands)).getView(0, null, list(brands)).findViewById(R.id.brandTab).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("brandid", 0));

		brandProduct brand = Robolectric.buildActivity(brandProduct.class, open).setup().get();
		assertEquals("花语衣橱", ((TextView) brand.findViewById(R.id.top_category)).getText().toString());
		assertTrue(((TextView) brand.findViewById(R.id.priceDistcount)).getText().toString().endsWith("折起"));
		final View screen = brand.getWindow().getDecorView();
		HomeTest.waitForItems(screen);
		worthGridviewAdapter grid = (worthGridviewAdapter) items(list(screen));
		// Six products in three rows mean two columns: (6 + 2 - 1) / 2 = 3.
		assertEquals(6, grid.getItemCount());
		assertEquals(3, grid.getCount());
		// one brand's list is not kept as its whole class's list
		assertNull(MApplication.productListZDG.get("0"));
		// Child 1 of row 0 is data index 0 × 2 + 1 = 1, the second product, whose link must come
		// back in the webid extra.
		ViewGroup row = (ViewGroup) grid.getView(0, null, list(screen));
		row.getChildAt(1).performClick();
		assertEquals("go.aspx?id=2", shadowOf(brand).getNextStartedActivity().getStringExtra("webid"));
	}

	@Test
	public void brandActivityListsOneClassesBrands() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandActivity.class)
				.putExtra("actid", 3).putExtra("ctitle", "鞋包");
		BrandActivity brands = Robolectric.buildActivity(BrandActivity.class, intent).setup().get();
		View screen = brands.getWindow().getDecorView();
		HomeTest.waitForItems(screen);
		// Only one brand belongs to class 3.
		assertEquals(1, items(list(screen)).getCount());
		assertEquals("步履轻盈", ((ProductBrand) items(list(screen)).getItem(0)).Name);
	}

	@Test
	public void adTapOpensPromotionWithBanner() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the slideshow exists and has built at least one page before tapping it.
		AppRun.waitFor(() -> main.findViewById(R.id.viewPager) != null
				&& ((ViewPager) main.findViewById(R.id.viewPager)).getChildCount() > 0);
		((ViewPager) main.findViewById(R.id.viewPager)).getChildAt(0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(10, open.getIntExtra("actid", 0));

		PromotionActivity promotion = Robolectric.buildActivity(PromotionActivity.class, open).setup().get();
		assertEquals("限时促销", ((TextView) promotion.findViewById(R.id.top_category)).getText().toString());
		View screen = promotion.getWindow().getDecorView();
		HomeTest.waitForItems(screen);
		ListView list = list(screen);
		// The banner is the list's only header view; items() unwraps it to reach the product
		// adapter.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals(15, ((ProductGridviewAdapter) items(list)).getItemCount());
		// The close control ends the activity.
		promotion.findViewById(R.id.contentclose).performClick();
		assertTrue(promotion.isFinishing());
	}
}
