/*
 * Covers app parts reached directly rather than through the home screen. NoteTools and
 * ProductUtils make calls against the server AppRun starts before each test. Other tests check the
 * status bar notification and the screen it opens, and the price and source filter fragment hosted
 * in product_list. Two grid adapters are checked for their price text and tap target, and
 * SlideLinearLayout for its scroll toggle. The products helper builds rows in memory, so the
 * adapter tests need no server data.
 */
package com.galvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvalia.Control.SlideLinearLayout;
import com.lorvalia.comp.BarNotification;
import com.lorvalia.comp.NoteTools;
import com.lorvalia.comp.ProductUtils;
import com.lorvalia.entities.NoteInfo;
import com.lorvalia.entities.ProductFiliter;
import com.lorvalia.entities.ProductList;
import com.lorvalia.entities.UserProductCollect;
import com.lorvalia.entities.UserProductComment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	/**
	 * The Robolectric application, used as context and to read started activities and system
	 * services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() {
		AppRun.server();
	}

	@Test
	public void serverCallsForNotesCollectorsCommentsAndDetail() {
		// Notes are fetched by position: 0 and 1 exist, while 2 returns null, so callers must
		// check for null past the end.
		NoteInfo note = new NoteTools().GetNewInfo(0);
		assertEquals(1, note.NoteId);
		assertEquals("上新提醒", note.Title);
		assertEquals(2, new NoteTools().GetNewInfo(1).NoteId);
		assertNull(new NoteTools().GetNewInfo(2));

		ProductUtils utils = new ProductUtils();
		// Two different collector codes collect product 30, and the second call returns 2, the
		// same count GetCollectUser later puts in totalCollect.
		utils.CollectProduct("30", "19.9", "collector-a", 1);
		assertEquals(2, utils.CollectProduct("30", "19.9", "collector-b", 1));
		// totalCollect is filled as a side effect of GetCollectUser, so it is read only after the
		// call; collector-a comes first, and the second call returns a single user.
		List<UserProductCollect> users = utils.GetCollectUser(30, 10, 1);
		assertEquals(2, utils.totalCollect);
		assertEquals("collector-a", users.get(0).MobileCode);
		assertEquals(1, utils.GetCollectUser(30, 1, 2).size());

		List<UserProductComment> comments = utils.GetCommentList(1, 10, 1);
		assertEquals(2, comments.size());
		assertEquals("面料很舒服", comments.get(0).Comment);
		assertEquals(5, utils.GetProductDetail("5", "collector-a").Id);
	}

	@Test
	public void notificationOpensTheHomeScreen() {
		// The last argument selects the destination: 2 puts "zdg" in the "to" extra and 1 puts
		// "index", and both open MainActivity.
		new BarNotification(app).showNotification(R.drawable.ic_launcher, "今日上新", "上新提醒", "新到一批连衣裙", 2);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("上新提醒", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("新到一批连衣裙", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The shadow of the PendingIntent gives back the Intent it wraps.
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("zdg", open.getStringExtra("to"));

		new BarNotification(app).showNotification(R.drawable.ic_launcher, "今日上新", "上新提醒", "首页有新品", 1);
		shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("index", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("to"));
	}

	@Test
	public void priceAndSourceFilterReportsTheChoice() {
		// Holds the last values passed to fromClass; setClass is not exercised.
		final int[] chosen = new int[3];
		product_filterTT filter = new product_filterTT(new ProductFiliter() {
			public void fromClass(int classId, int otype, int ptype) {
				chosen[0] = classId;
				chosen[1] = otype;
				chosen[2] = ptype;
			}

			public void setClass(String className, int classId, int otype, int ptype) {
			}
		});
		Bundle args = new Bundle();
		// "sp" prefills the minimum price with 10 and "fc" 1 checks rbt_tianmao, while the maximum
		// price starts empty.
		args.putInt("sp", 10);
		args.putInt("fc", 1);
		filter.setArguments(args);
		product_list host = Robolectric.buildActivity(product_list.class).setup().get();
		// The pending transaction is executed at once so the fragment's views exist when they are
		// looked up.
		host.getSupportFragmentManager().beginTransaction().add(R.id.cover1, filter).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		EditText low = (EditText) host.findViewById(R.id.edit_min_price);
		assertEquals("10", low.getText().toString());
		assertEquals("", ((EditText) host.findViewById(R.id.edit_max_price)).getText().toString());
		assertTrue(((RadioButton) host.findViewById(R.id.rbt_tianmao)).isChecked());
		((EditText) host.findViewById(R.id.edit_max_price)).setText("50");
		host.findViewById(R.id.rbt_taobao).performClick();
		host.findViewById(R.id.btn_submit).performClick();
		// With taobao chosen and a maximum of 50, fromClass receives 2, 10 and 50; choosing all
		// and clearing the minimum then gives 0, 0 and 50.
		assertEquals("2 10 50", chosen[0] + " " + chosen[1] + " " + chosen[2]);
		host.findViewById(R.id.rbt_all).performClick();
		low.setText("");
		host.findViewById(R.id.btn_submit).performClick();
		assertEquals("0 0 50", chosen[0] + " " + chosen[1] + " " + chosen[2]);

		// made again by the system, with no one to report to, a submit does no harm
		product_filterTT remade = new product_filterTT();
		remade.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().replace(R.id.cover1, remade).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		remade.getView().findViewById(R.id.btn_submit).performClick();
	}

	/**
	 * Ids start at 100, IsPromotion equals the index, and every other field is fixed.
	 */
	private static List<ProductList> products(double... prices) {
		List<ProductList> list = new ArrayList<ProductList>();
		for (int i = 0; i < prices.length; i++) {
			ProductList p = new ProductList();
			p.Id = 100 + i;
			p.Name = "商品" + i;
			p.NewPrice = prices[i];
			p.OldPrice = 99.0;
			p.Discount = 3.0;
			p.IsPromotion = i;
			list.add(p);
		}
		return list;
	}

	@Test
	public void gridAdaptersShowPricesAndOpenProducts() {
		BrandStoreGridViewAdapter store = new BrandStoreGridViewAdapter(app, products(12.5, 0.5, 7), 320);
		// With two columns, three products make two rows, and each row view holds one child per
		// product.
		store.setNumColumns(2);
		assertEquals(2, store.getCount());
		ViewGroup row = (ViewGroup) store.getView(0, null, null);
		// The store adapter prints two decimals after the yuan sign and drops a leading zero, so
		// 0.5 shows as ".50".
		assertEquals("￥12.50", ((TextView) row.getChildAt(0).findViewById(R.id.productPrice)).getText().toString());
		assertEquals("￥.50", ((TextView) row.getChildAt(1).findViewById(R.id.productPrice)).getText().toString());

		NewWorthGridViewAdapter worth = new NewWorthGridViewAdapter(app, products(12.34, 28.96), 320);
		// The worth adapter rounds to one decimal, so 28.96 shows as "29".
		assertEquals("29", ((TextView) worth.getView(1, null, null).findViewById(R.id.price)).getText().toString());
		worth.getView(1, null, null).findViewById(R.id.itemtable).performClick();
		// Row 1 is id 101, so the tap starts a page with webid goz.aspx?id=101, which
		// ContentActivity opens as a product page.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("goz.aspx?id=101", open.getStringExtra("webid"));
		ContentActivity page = Robolectric.buildActivity(ContentActivity.class, open).setup().get();
		assertEquals("商品详情", ((TextView) page.findViewById(R.id.content_Productname)).getText().toString());
	}

	@Test
	public void slideLayoutTogglesBetweenShownAndHidden() {
		SlideLinearLayout slide = new SlideLinearLayout(app, null);
		slide.beginScroll(true, 120, 200);
		assertTrue(slide.Ishow());
		// The clock moves 300 ms before a single computeScroll, after which the scroll rests at
		// its end: -120 when shown, and 0 once hidden again.
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		slide.computeScroll();
		assertEquals(-120, slide.getScrollX());
		// Each beginScroll flips the shown state, so the same call hides the layout again.
		slide.beginScroll(true, 120, 200);
		assertFalse(slide.Ishow());
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		slide.computeScroll();
		assertEquals(0, slide.getScrollX());
	}
}
