/*
 * Exercises the product page, ContentActivity, reached the way a user reaches it. open taps a row
 * in the home list and then builds the activity from the Intent that tap produced. Each test
 * therefore depends on the row order served by the server started in start. The tests cover web
 * view loading and its error retry, the price dialog, the bottom bar, collecting and uncollecting
 * with the matching server request, and sharing to WeChat and by SMS.
 */
package com.galvefen;

import static com.galvefen.HomeTest.items;
import static com.galvefen.HomeTest.list;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorvalia.comp.MainPreferences;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {

	/**
	 * The server's requests log is searched by the tests to confirm which calls the page made.
	 */
	private ShopServer server;

	@Before
	public void start() {
		// A fresh server before each test, which open needs to fill the home list.
		server = AppRun.server();
	}

	/** Taps the product at index in the home list and opens the page it asks for. */
	static ContentActivity open(int index) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = main.getWindow().getDecorView();
		HomeTest.waitForItems(screen);
		// The row view is taken from the list's adapter and its first child is clicked.
		ViewGroup row = (ViewGroup) items(list(screen)).getView(index, null, list(screen));
		row.getChildAt(0).performClick();
		// Robolectric only records started activities, so the intent the tap asked for is read
		// back and its activity is built by hand.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
	}

	@Test
	public void productPageLoadsShowsPriceTogglesBarAndCloses() {
		ContentActivity page = open(5);
		WebView web = (WebView) page.findViewById(R.id.webView);
		// The sixth row opens item 6, loaded with spread=1 appended.
		assertEquals("http://item.shop-site.example/6.html?spread=1", shadowOf(web).getLastLoadedUrl());
		assertEquals("商品详情", ((TextView) page.findViewById(R.id.content_Productname)).getText().toString());
		// The client callbacks are invoked directly, and a page start shows a price dialog whose
		// text begins with the yuan sign.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://item.shop-site.example/6.html", null);
		Dialog price = ShadowDialog.getLatestDialog();
		assertTrue(price.isShowing());
		assertTrue(((TextView) price.findViewById(R.id.loading_font)).getText().toString().startsWith("￥"));

		// offline: a failed page is loaded once more with a desktop agent, and then no more
		String url = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getUserAgentString().contains("Windows"));
		// The finish between the two errors is part of the checked sequence, and the second error
		// loads a javascript: URL instead of the page again.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));

		// Each showBar click flips bottom_side between GONE and VISIBLE, and contentclose finishes
		// the activity.
		page.findViewById(R.id.showBar).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.bottom_side).getVisibility());
		page.findViewById(R.id.showBar).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_side).getVisibility());
		page.findViewById(R.id.contentclose).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void collectThenUncollect() {
		MainPreferences prefs = new MainPreferences();
		prefs.initPrefences(RuntimeEnvironment.getApplication());
		// product 21 is collected, product 2 is not
		prefs.setCollectProduct("21", 1);
		final ContentActivity page = open(1);
		final View love = page.findViewById(R.id.btn_love);
		// The love button's tag holds the collected state as an Integer, 0 or 1, and it starts at
		// 0 because product 2 is not in the stored list.
		assertEquals(0, love.getTag());
		love.performClick();
		// The collect completes asynchronously, so the test polls the tag instead of checking
		// right after the click.
		AppRun.waitFor(() -> love.getTag().equals(1));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// Product 2 goes to the front of the stored list, ahead of 21, and the server request
		// carries act=collect, sc=1 and this device's mc code.
		assertEquals(",2,21", prefs.getCollectProduct());
		String mc = prefs.getMCode();
		assertTrue(server.requests.stream().anyMatch(r -> r.contains("act=collect") && r.contains("sc=1") && r.contains("mc=" + mc)));

		// A second click reverses the collect: the tag returns to 0 and only 21 stays stored.
		love.performClick();
		AppRun.waitFor(() -> love.getTag().equals(0));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(",21", prefs.getCollectProduct());
	}

	@Test
	public void shareToWeChatWithThumbnailOrAsTextAndBySms() throws Exception {
		ContentActivity page = open(0);
		page.findViewById(R.id.shareBtn).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.btnShareWeiXinHaoYou).performClick();
		// The request shows up only after the thumbnail is fetched, so the test polls for a
		// webpage message.
		AppRun.waitFor(() -> WXAPIFactory.lastReq != null && WXAPIFactory.lastReq.message.mediaObject instanceof WXWebpageObject);
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		assertEquals("http://www.shop-site.example/go.aspx?id=1&share_type=wx", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("这个宝贝很不错！", req.message.title);
		assertEquals("碎花雪纺连衣裙", req.message.description);
		// The thumbnail must equal, byte for byte, the PNG read from disk, and the log must show
		// that the product's -wx.jpg image was requested.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/placeholder.png")), req.message.thumbData);
		assertTrue(server.requests.contains("img.catalog.example/p/1-wx.jpg {}"));

		page.findViewById(R.id.shareBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnShareSms).performClick();
		Intent sms = shadowOf(page).getNextStartedActivity();
		// The SMS body is the product name, a space and the link, without share_type=wx.
		assertEquals("碎花雪纺连衣裙 http://www.shop-site.example/go.aspx?id=1", sms.getStringExtra("sms_body"));

		// product 7 has no WeChat image: the share falls back to text
		ContentActivity noImage = open(6);
		// Row 6 is product 7.
		noImage.findViewById(R.id.shareBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnShareWeiXinHaoYou).performClick();
		// lastReq still holds the earlier webpage request, so the wait is on the media type
		// changing to text rather than on lastReq being set.
		AppRun.waitFor(() -> WXAPIFactory.lastReq.message.mediaObject instanceof WXTextObject);
		assertEquals("无痕运动内衣 http://www.shop-site.example/go.aspx?id=7&share_type=wx",
				((WXTextObject) WXAPIFactory.lastReq.message.mediaObject).text);
		assertNull(WXAPIFactory.lastReq.message.thumbData);
		// The text fallback carries no thumbnail bytes but still sets a transaction.
		assertNotNull(WXAPIFactory.lastReq.transaction);
	}
}
