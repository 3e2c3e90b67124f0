/*
 * Drives the settings screens under Robolectric against the ShopServer that AppRun.server()
 * returns. Each test builds a MainActivity, SettingActivity, SettingActivitySystem,
 * ContentActivity or AboutActivity, clicks its views, and builds the next screen from the intent
 * the click started. It then checks toasts, dialogs, extras and view visibility. The server's
 * version object is shared by every test, so a test that raises it must put it back in a finally
 * block, or later tests would see an update on offer.
 */
package com.galvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvalia.comp.MainPreferences;
import com.lorvalia.comp.ProductUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The shared server; tests read its state and may change its reported version.
	 */
	private ShopServer server;

	@Before
	public void start() {
		// Fetched before each test so every test works against the same running server.
		server = AppRun.server();
	}

	@Test
	public void collectionsListThisDevicesProductsAndShopPages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainPreferences prefs = new MainPreferences();
		prefs.initPrefences(main);
		// Three collects follow but only two carry this device code, so the product tab is
		// expected to count two.
		prefs.setMCode("device-collections");
		new ProductUtils().CollectProduct("9", "39", "device-collections", 1);
		new ProductUtils().CollectProduct("4", "49", "device-collections", 1);
		new ProductUtils().CollectProduct("5", "59", "another-device", 1);

		main.findViewById(R.id.userBtn).performClick();
		// Robolectric only records the intent the click starts; getNextStartedActivity takes it
		// from the queue, and the screen is built from it by hand.
		final SettingActivity mine = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final RadioButton products = (RadioButton) mine.findViewById(R.id.btn_Product);
		// The count reaches the label asynchronously, so the test polls for "(2)" instead of
		// asserting at once.
		AppRun.waitFor(() -> products.getText().toString().equals("我的宝贝(2)"));
		ListView list = (ListView) mine.findViewById(R.id.lvProduct);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.productList).getVisibility());
		((android.view.ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0).performClick();
		// The second row's first child is expected to open product 4, the second collect made
		// under this device code.
		Intent page = shadowOf(mine).getNextStartedActivity();
		assertEquals("go.aspx?id=4", page.getStringExtra("webid"));

		mine.findViewById(R.id.btn_Brand).performClick();
		// The brand tab has no data here, so its empty view shows and the product list is hidden.
		AppRun.waitFor(() -> mine.findViewById(R.id.noBrandInfo).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, mine.findViewById(R.id.productList).getVisibility());

		// The buttons and the titles are paired by index; each intent's Productname extra must
		// match its title.
		int[] shops = { R.id.btnDingDan, R.id.btnWuLiu, R.id.btnGouWuChe };
		String[] titles = { "查看订单", "查看物流", "查看购物车" };
		for (int i = 0; i < shops.length; i++) {
			mine.findViewById(shops[i]).performClick();
			Intent shop = shadowOf(mine).getNextStartedActivity();
			assertEquals(titles[i], shop.getStringExtra("Productname"));
			ContentActivity shopPage = Robolectric.buildActivity(ContentActivity.class, shop).setup().get();
			// Only the order page, the first of the three, is collected from.
			if (i == 0) {
				// the order page carries no product id, yet its collect button works as on a product's
				shopPage.findViewById(R.id.btn_love).performClick();
				AppRun.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
			}
		}
		main.findViewById(R.id.userBtn).performClick();
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Reopening settings shows a loading dialog, and the count is read only after it closes.
		final Dialog loading = ShadowDialog.getLatestDialog();
		AppRun.waitFor(() -> !loading.isShowing());
		// The count is still two, so the collect made from the order page is not counted in the
		// product tab.
		assertEquals("我的宝贝(2)", ((RadioButton) again.findViewById(R.id.btn_Product)).getText().toString());
		// The first settings screen is still usable, and this button opens the system settings.
		mine.findViewById(R.id.btnShouCangJia).performClick();
		assertEquals(SettingActivitySystem.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void systemSettingsClearCheckUpdateAndAbout() throws Exception {
		SettingActivitySystem system = Robolectric.buildActivity(SettingActivitySystem.class).setup().get();
		// Without a newer version on the server, the current version label shows.
		assertEquals("v1.4.0", ((TextView) system.findViewById(R.id.currentVersion)).getText().toString());
		system.findViewById(R.id.set_tableRow1_2).performClick();
		assertEquals("缓存清除完毕!", ShadowToast.getTextOfLatestToast());
		// the "清除中..." dialog closes from a timer; were it left to fire after this test, it would
		// take down that dialog's window in the next test's main looper
		final Dialog clearing = ShadowDialog.getLatestDialog();
		AppRun.waitFor(() -> !clearing.isShowing());

		system.findViewById(R.id.set_tableRow1_5).performClick();
		// The server still reports its default version, so the check reports that there is nothing
		// to upgrade.
		AppRun.waitFor(() -> "已经是最新版本，无需升级！".equals(ShadowToast.getTextOfLatestToast()));

		system.findViewById(R.id.set_tableRow1_3).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(system).getNextStartedActivity()).setup().get();
		assertEquals("v1.4.0", ((TextView) about.findViewById(R.id.vName)).getText().toString());
		about.findViewById(R.id.aboutBack).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void newerVersionOffersDownloadButRefusesAForeignPackage() throws Exception {
		// Raised so the screen sees a newer version; the finally block restores 23 for the tests
		// that follow.
		server.version.put("currentVesionNumber", "24");
		try {
			final SettingActivitySystem system = Robolectric.buildActivity(SettingActivitySystem.class).setup().get();
			AppRun.waitFor(() -> system.findViewById(R.id.haveNewSoft).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, system.findViewById(R.id.currentVersion).getVisibility());

			// with no storage card mounted the download is refused
			AlertDialog offer = offer(system);
			assertEquals("系统检测到新版本v1.4.0", shadowOf(offer).getTitle().toString());
			// The external storage state is not set to mounted yet, so the download is turned down
			// with a toast.
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppRun.waitFor(() -> "在此手机上没有发现存储卡，不能完成下载！".equals(ShadowToast.getTextOfLatestToast()));

			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			offer(system).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Once storage is mounted, accepting the offer shows a ProgressDialog, and the test
			// waits for it to close.
			AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			AppRun.waitFor(() -> !progress.isShowing());
			File apk = new File(Environment.getExternalStorageDirectory(), "app.apk");
			// The saved file must be exactly as long as the server's app.apk, and the dialog's
			// final progress must equal that byte count.
			assertEquals(new File("stubs/server/app.apk").length(), apk.length());
			assertEquals(apk.length(), progress.getProgress());
			// Neither the application nor the screen starts an activity after the download.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			assertNull(shadowOf(system).getNextStartedActivity());
		} finally {
			server.version.put("currentVesionNumber", "23");
		}
	}

	/**
	 * Snapshots the latest alert dialog before clicking, then waits for a different one. Without
	 * this, the second call would return the offer left over from the first click.
	 */
	private static AlertDialog offer(SettingActivitySystem system) {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		system.findViewById(R.id.set_tableRow1_5).performClick();
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
