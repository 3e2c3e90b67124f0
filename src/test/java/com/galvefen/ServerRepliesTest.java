/*
 * Checks how the app reads the shop server's replies, including malformed and incomplete ones.
 * Most tests point MApplication.WebUrl at a local HttpServer built by answer. That server replies
 * with a fixed body, or with a body computed from each posted form. restore puts the URL back and
 * stops that server after every test.
 */
package com.galvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalia.comp.BrandUtil;
import com.lorvalia.comp.ProductClassUtil;
import com.lorvalia.comp.ProductUtils;
import com.lorvalia.entities.ProductBrand;
import com.lorvalia.entities.ProductList;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the app reads the shop server's replies, including odd and missing ones. */
@RunWith(RobolectricTestRunner.class)
public class ServerRepliesTest {

	/**
	 * Holds the URL in effect when the test instance is made; it is written back after each test,
	 * and mid-test in the server-down case.
	 */
	private final String shop = MApplication.WebUrl;
	/**
	 * The current test's local server, or null; answer replaces it without stopping the old one,
	 * so tests stop it before calling answer again.
	 */
	private HttpServer odd;

	@Before
	public void start() {
		AppRun.server();
	}

	@After
	public void restore() {
		MApplication.WebUrl = shop;
		if (odd != null)
			odd.stop(0);
	}

	/** Points the app at a server that answers every request with body. */
	private void answer(final String body) throws Exception {
		answer(asked -> body);
	}

	/** Points the app at a server that answers each request with the reply to its form. */
	private void answer(final Function<String, String> reply) throws Exception {
		// Port 0 lets the system choose a free port, which is then read back to build the URL.
		odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		odd.createContext("/", ex -> {
			// The whole request body is read as UTF-8 and handed to reply, and the response length
			// is given in bytes, which differs from the character count for Chinese text.
			byte[] data = reply.apply(new String(ex.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			ex.sendResponseHeaders(200, data.length);
			OutputStream out = ex.getResponseBody();
			out.write(data);
			out.close();
		});
		odd.start();
		MApplication.WebUrl = "http://127.0.0.1:" + odd.getAddress().getPort() + "/";
	}

	/**
	 * One product row with every field sent as a string; %s fills the Id, so "x" makes a row whose
	 * Id is not a number.
	 */
	private static final String ROW = "{\"Id\":\"%s\",\"Name\":\"n\",\"IsBaoYou\":\"1\",\"IsPromotion\":\"0\",\"NewPrice\":\"9.9\","
			+ "\"OldPrice\":\"20\",\"Discount\":\"5\",\"PFrom\":\"1\",\"SaleTotal\":\"3\",\"ProductImg\":\"a\",\"ProductImg1\":\"b\","
			+ "\"ProductImgWX\":\"c\",\"ProductUrl\":\"d\",\"SpreadUrl\":\"e\"}";

	@Test
	public void productSearchSkipsABadRowAndNeedsTotalNew() throws Exception {
		// The row with Id "x" is dropped and the other two are kept, so found.get(1) is product 3,
		// and totalnew sets totalNew to 4.
		answer("{\"rows\":[" + String.format(ROW, "1") + "," + String.format(ROW, "x") + "," + String.format(ROW, "3")
				+ "],\"totalnew\":4}");
		ProductUtils utils = new ProductUtils();
		List<ProductList> found = utils.SearchProduct(1, 0, 0, "", null, 0, "0", 0, "", 0, 0);
		assertEquals(2, found.size());
		assertEquals(3, found.get(1).Id);
		assertEquals(4, utils.totalNew);
		odd.stop(0);

		// A reply without totalnew makes the whole search return null, not just its rows.
		answer("{\"rows\":[" + String.format(ROW, "1") + "]}");
		assertNull(new ProductUtils().SearchProduct(1, 0, 0, "", "", 0, "0", 0, "", 0, 0));
	}

	@Test
	public void emptyClassListGivesNullAndBrandsCarryTheirProducts() throws Exception {
		// From the usual server, page 1 holds four brands and the first carries three products,
		// while the other paging starts at brand 2.
		List<ProductBrand> brands = new BrandUtil().GetBrandList(0, 1, 20);
		assertEquals(4, brands.size());
		assertEquals(3, brands.get(0).ProductInfo.size());
		assertEquals("碎花雪纺连衣裙", brands.get(0).ProductInfo.get(0).Name);
		assertEquals(2, new BrandUtil().GetBrandList(0, 2, 1).get(0).brandId);

		// a brand without products shows none, also in a row last used for another brand
		answer("{\"rows\":[{\"brandId\":\"9\",\"DisCount\":\"5\",\"EndDateStr\":\"" + brands.get(0).EndDateStr
				+ "\",\"ImgUrlSml\":\"/b.jpg\",\"Name\":\"n\",\"ProductInfo\":\"\"}]}");
		// ProductInfo sent as an empty string is read as null; this fifth brand reuses the first
		// brand's EndDateStr.
		brands.add(new BrandUtil().GetBrandList(0, 1, 20).get(0));
		assertNull(brands.get(4).ProductInfo);
		BrandGridviewAdapter rows = new BrandGridviewAdapter(RuntimeEnvironment.getApplication(), brands, 320);
		View row = rows.getView(0, null, null);
		// getView hands back the passed row, so the row that showed brand 0 now shows brand 4,
		// whose price and discount fields must be cleared to empty.
		assertEquals(row, rows.getView(4, row, null));
		assertEquals("", ((TextView) row.findViewById(R.id.productPrice1)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.productZhe3)).getText().toString());
		odd.stop(0);

		answer("{\"rows\":[]}");
		// An empty rows array makes GetProductClass return null rather than an empty list.
		assertNull(new ProductClassUtil().GetProductClass());
	}

	@Test
	public void promotionPulledDownAfterItsLastPageLoadsMoreAgain() throws Exception {
		final StringBuilder full = new StringBuilder();
		for (int i = 1; i <= 40; i++)
			full.append(i > 1 ? "," : "").append(String.format(ROW, i));
		// A form containing "pages=1&" gets rows 1 to 40 and any other page gets row 41 alone, so
		// a list that has loaded more holds 41 items.
		answer(asked -> "{\"rows\":[" + (asked.contains("pages=1&") ? full : String.format(ROW, "41")) + "],\"totalnew\":0}");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PromotionActivity.class).putExtra("actid", 10)
				.putExtra("ctitle", "限时促销").putExtra("cUrl", "");
		PromotionActivity promotion = Robolectric.buildActivity(PromotionActivity.class, open).setup().get();
		View screen = promotion.getWindow().getDecorView();
		HomeTest.waitForItems(screen);
		final ListView list = HomeTest.list(screen);
		// Two rounds: dragging up at the bottom loads row 41, and dragging down at the top
		// replaces the adapter; the second round shows that more can be loaded again afterwards.
		for (int pull = 0; pull < 2; pull++) {
			final ProductGridviewAdapter shown = (ProductGridviewAdapter) list.getAdapter();
			list.setSelection(list.getCount() - 1);
			AppRun.waitFor(() -> true);
			HomeTest.drag(promotion, list, -300);
			AppRun.waitFor(() -> shown.getItemCount() == 41);
			list.setSelection(0);
			AppRun.waitFor(() -> true);
			HomeTest.drag(promotion, list, 300);
			AppRun.waitFor(() -> list.getAdapter() != shown);
		}
	}

	@Test
	public void serverDownShowsErrorAndTapRetries() {
		// Nothing is expected to answer on port 1, and clearing mainIndexData makes the home
		// screen load from that URL instead of reusing earlier data.
		MApplication.WebUrl = "http://127.0.0.1:1/";
		MApplication.mainIndexData = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View error = main.findViewById(R.id.fragment_container1).findViewById(R.id.error);
		AppRun.waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertTrue(((ProductFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container1)).isError());

		// The URL is restored before the tap so the retry reaches the server, after which the list
		// fills and the error view is hidden.
		MApplication.WebUrl = shop;
		error.performClick();
		HomeTest.waitForItems(main.getWindow().getDecorView());
		assertEquals(View.GONE, error.getVisibility());
	}
}
