/*
 * Checks the decisions the app makes at start and on returning to a tab, against the shared
 * ShopServer. Tests record how many requests the server has logged before acting, so later checks
 * look only at new requests. They also swap shared values (the server's version,
 * MApplication.WebUrl, a private pause date) and restore the first two afterwards.
 */
package com.galvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lorvalia.comp.MainPreferences;
import com.lorvalia.comp.loginHistory;
import com.lorvalia.entities.ProductList;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/** What the app decides at start and when it comes back to a tab. */
@RunWith(RobolectricTestRunner.class)
public class StartupRulesTest {

	/**
	 * The shared server whose installs, logins and request log the tests inspect.
	 */
	private ShopServer server;

	@Before
	public void start() {
		server = AppRun.server();
	}

	@Test
	public void firstRunReportsAnInstallLaterRunsALogin() {
		// The first UpdateStatus makes a device code of fourteen digits, a dash and more digits.
		// The server must then log it as an install.
		MainPreferences prefs = new MainPreferences();
		prefs.initPrefences(RuntimeEnvironment.getApplication());
		new loginHistory(RuntimeEnvironment.getApplication()).UpdateStatus();
		final String code = prefs.getMCode();
		assertTrue(code.matches("\\d{14}-\\d+"));
		AppRun.waitFor(() -> server.installs.contains(code));
		// A second run keeps the same code and is logged as a login instead.
		new loginHistory(RuntimeEnvironment.getApplication()).UpdateStatus();
		assertEquals(code, prefs.getMCode());
		AppRun.waitFor(() -> server.logins.contains(code));
	}

	@Test
	public void silentUpdateCheckSpeaksOnlyOfANewerVersion() throws Exception {
		// Only requests logged after this size count, since earlier tests share the log.
		final int asked = server.requests.size();
		Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.waitFor(() -> server.requests.subList(asked, server.requests.size()).stream()
				.anyMatch(r -> r.startsWith("www.vendor.example/apptools/androidv.aspx")));
		AppRun.waitFor(() -> true);
		// At the default version the silent check shows neither a dialog nor a toast.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getLatestToast());

		// Raised to 24, the same start shows an update dialog; the finally block puts 23 back.
		server.version.put("currentVesionNumber", "24");
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(offer.isShowing());
		} finally {
			server.version.put("currentVesionNumber", "23");
		}
	}

	/**
	 * Joins the products' names with single spaces. An empty list gives "".
	 */
	private static String names(java.util.List<ProductList> list) {
		StringBuilder s = new StringBuilder();
		for (ProductList p : list)
			s.append(p.Name).append(' ');
		return s.toString().trim();
	}

	@Test
	public void shoeListsAreCachedApartBySex() throws Exception {
		// Opens the same small class once per sex, 1 then 2.
		for (int sex = 1; sex <= 2; sex++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), product_list.class)
					.putExtra("smlclass", 17).putExtra("sex", sex);
			product_list shoes = Robolectric.buildActivity(product_list.class, intent).setup().get();
			CategoryTest.shown(shoes, "Name", 3);
		}
		// The two sexes land under separate keys of the shared list cache, each holding its own
		// three shoes.
		assertEquals("男士休闲皮鞋 透气跑步鞋 商务正装皮鞋", names(MApplication.productClassFirstList.get("301")));
		assertEquals("女士单鞋 百搭小白鞋 平底乐福鞋", names(MApplication.productClassFirstList.get("311")));

		// within 30 minutes a cached list opens again without asking the server
		final int asked = server.requests.size();
		Intent again = new Intent(RuntimeEnvironment.getApplication(), product_list.class).putExtra("smlclass", 17).putExtra("sex", 2);
		CategoryTest.shown(Robolectric.buildActivity(product_list.class, again).setup().get(), "Name", 3);
		// The pause gives any reload time to reach the server before the log is checked for
		// product list requests.
		Thread.sleep(300);
		AppRun.waitFor(() -> true);
		assertFalse(server.requests.subList(asked, server.requests.size()).stream().anyMatch(r -> r.contains("productlist")));
	}

	@Test
	public void aTabReloadsOnlyWhenStaleOrFailed() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String shop = MApplication.WebUrl;
		// A closed local port makes the tab's load fail, so its error view shows. The real address
		// is restored once the failure has been seen.
		MApplication.WebUrl = "http://127.0.0.1:1/";
		main.findViewById(R.id.radio_nav1).performClick();
		final View dayNew = main.findViewById(R.id.fragment_container2);
		AppRun.waitFor(() -> dayNew.findViewById(R.id.error) != null && dayNew.findViewById(R.id.error).getVisibility() == View.VISIBLE);
		MApplication.WebUrl = shop;
		Fragment failed = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container2);

		// Leaving the failed tab and coming back replaces its fragment.
		main.findViewById(R.id.radio_nav0).performClick();
		main.findViewById(R.id.radio_nav1).performClick();
		AppRun.waitFor(() -> true);
		Fragment reloaded = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container2);
		assertNotSame(failed, reloaded);
		HomeTest.waitForItems(dayNew);

		// After a successful load, coming back keeps the same fragment.
		main.findViewById(R.id.radio_nav0).performClick();
		main.findViewById(R.id.radio_nav1).performClick();
		AppRun.waitFor(() -> true);
		assertSame(reloaded, main.getSupportFragmentManager().findFragmentById(R.id.fragment_container2));

		// Backdating the pause by 61 minutes and 1 second (3,661,000 ms) makes the tab stale, so
		// the next return replaces the fragment again.
		ReflectionHelpers.setField(main, "preOnPauseDateDayNew", new Date(System.currentTimeMillis() - 61 * 60 * 1000L - 1000));
		main.findViewById(R.id.radio_nav0).performClick();
		main.findViewById(R.id.radio_nav1).performClick();
		AppRun.waitFor(() -> true);
		assertNotSame(reloaded, main.getSupportFragmentManager().findFragmentById(R.id.fragment_container2));
	}
}
