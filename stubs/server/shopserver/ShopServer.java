package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the shop's HTTP server, which can't be had here: a small server on 127.0.0.1 that
 * reads its catalogue from stubs/server/catalog.json and answers the app's requests from it. The
 * app keeps its own addresses; the JVM's http.proxyHost and http.proxyPort (set by start()) send
 * every http:// request here, and this server routes on the original host and path.
 * Collections and the device codes it has seen are kept in memory while it runs.
 */
public class ShopServer {

	private static final String DIR = "stubs/server/";
	private static final int PAGE_SIZE = 40;
	private static ShopServer running;

	private final JSONObject catalog;
	/** The version the vendor's update address reports; a test may raise it. */
	public final JSONObject version;
	public final Set<String> installs = new LinkedHashSet<String>();
	public final Set<String> logins = new LinkedHashSet<String>();
	/** Each request's host, path and fields, in the order they came. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** One row per collect: product id, device code, date. */
	private final List<String[]> collects = new ArrayList<String[]>();
	private final List<JSONObject> products = new ArrayList<JSONObject>();
	private final Map<Integer, JSONObject> classes = new HashMap<Integer, JSONObject>();
	private final long startTime = System.currentTimeMillis();
	private final HttpServer server;

	/** Starts the server once for this JVM and points HTTP at it. */
	public static synchronized ShopServer start() throws Exception {
		if (running == null) {
			running = new ShopServer();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(running.server.getAddress().getPort()));
		}
		return running;
	}

	private ShopServer() throws Exception {
		catalog = new JSONObject(new String(Files.readAllBytes(new File(DIR + "catalog.json").toPath()), "UTF-8"));
		version = catalog.getJSONObject("version");
		JSONArray cls = catalog.getJSONArray("classes");
		for (int i = 0; i < cls.length(); i++)
			classes.put(cls.getJSONObject(i).getInt("Id"), cls.getJSONObject(i));
		JSONArray rows = catalog.getJSONArray("products");
		for (int i = 0; i < rows.length(); i++)
			products.add(rows.getJSONObject(i));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				reply(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			}
		});
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		server.start();
	}

	private void handle(HttpExchange ex) throws Exception {
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex);
		requests.add(host + path + " " + p);
		Object body = null;
		if (host.equals("www.shop-site.example")) {
			String act = p.containsKey("act") ? p.get("act") : "";
			if (path.equals("/apptools/productlist.aspx"))
				body = act.equals("getworth") ? worth(p) : productList(p);
			else if (path.equals("/apptools/product.aspx"))
				body = product(act, p);
			else if (path.equals("/apptools/productdetail.aspx"))
				body = find(num(p, "pid")) == null ? new JSONObject() : row(find(num(p, "pid")));
			else if (path.equals("/apptools/indexad.aspx"))
				body = ads();
			else if (path.equals("/apptools/brandsale.aspx"))
				body = brands(p);
			else if (path.equals("/apptools/pclass.aspx"))
				body = pclass();
			else if (path.equals("/apptools/note.aspx"))
				body = note(num(p, "id"));
			else if (path.equals("/apptools/az.aspx")) {
				(act.equals("inst") ? installs : logins).add(p.get("mc"));
				body = new JSONObject().put("errStatus", 0);
			}
		} else if (host.equals("www.vendor.example") && path.equals("/apptools/androidv.aspx")) {
			body = new JSONArray().put(version);
		} else if (host.equals("d.vendor.example") && path.equals("/android/5/app.apk")) {
			reply(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(DIR + "app.apk").toPath()));
			return;
		} else if (host.startsWith("img.") && path.endsWith(".jpg")) {
			reply(ex, 200, "image/png", Files.readAllBytes(new File(DIR + "placeholder.png").toPath()));
			return;
		}
		if (body == null)
			reply(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
		else
			reply(ex, 200, "application/json; charset=utf-8", body.toString().getBytes("UTF-8"));
	}

	private JSONObject productList(Map<String, String> p) throws Exception {
		int bc = num(p, "bc"), sc = num(p, "sc"), brand = num(p, "brand"), act = num(p, "actid"), sex = num(p, "sex");
		boolean dayNews = num(p, "daynews") == 1;
		// ckey comes percent-encoded once more than the form encoding
		String key = p.containsKey("ckey") ? URLDecoder.decode(p.get("ckey"), "UTF-8") : "";
		long preDate = parseDate(p.get("predate"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		int totalNew = 0;
		for (JSONObject prod : products) {
			if ((bc > 0 && bigClass(prod) != bc) || (sc > 0 && prod.getInt("Sc") != sc)
					|| (sc == 17 && sex > 0 && prod.getInt("Sex") != sex)
					|| (brand > 0 && prod.getInt("Brand") != brand) || (act > 0 && prod.getInt("Act") != act)
					|| (dayNews && added(prod) < System.currentTimeMillis() - hours(24))
					|| !prod.getString("Name").contains(key))
				continue;
			found.add(prod);
			if (added(prod) > preDate)
				totalNew++;
		}
		sort(found, p.get("sorts"));
		return page(found, num(p, "pages")).put("totalnew", totalNew);
	}

	private JSONObject worth(Map<String, String> p) throws Exception {
		int bc = num(p, "bc"), brand = num(p, "brandid");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject prod : products)
			if (prod.getInt("Brand") == brand && (bc <= 0 || bigClass(prod) == bc))
				found.add(prod);
		return page(found, num(p, "pages"));
	}

	private JSONObject product(String act, Map<String, String> p) throws Exception {
		String id = p.get("id");
		JSONArray rows = new JSONArray();
		if (act.equals("collect")) {
			synchronized (collects) {
				for (int i = collects.size() - 1; i >= 0; i--)
					if (collects.get(i)[0].equals(id) && collects.get(i)[1].equals(p.get("mc")))
						collects.remove(i);
				if (num(p, "sc") == 1)
					collects.add(new String[] { id, p.get("mc"), now() });
				return new JSONObject().put("total", collectors(id).size());
			}
		} else if (act.equals("getcollect")) {
			synchronized (collects) {
				for (String[] c : collects)
					if (c[1].equals(p.get("mc")) && c[0].matches("\\d+") && find(Integer.parseInt(c[0])) != null)
						rows.put(row(find(Integer.parseInt(c[0]))).put("picWidth", "400").put("picHeight", "400"));
			}
			return new JSONObject().put("rows", rows);
		} else if (act.equals("getcollectuser")) {
			List<String[]> users = collectors(id);
			int size = num(p, "pagesize"), from = first(num(p, "pages"), size);
			for (int i = from; i < users.size() && i < from + size; i++)
				rows.put(new JSONObject().put("Id", String.valueOf(i + 1)).put("MobileCode", users.get(i)[1])
						.put("CreateDate", users.get(i)[2]));
			return new JSONObject().put("rows", rows).put("total", users.size());
		} else if (act.equals("getcomment")) {
			JSONArray all = catalog.getJSONArray("comments");
			int size = num(p, "pagesize"), from = first(num(p, "pages"), size), n = 0;
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				if (!String.valueOf(c.getInt("ProductId")).equals(id) || n++ < from || rows.length() >= size)
					continue;
				rows.put(new JSONObject().put("Id", String.valueOf(i + 1)).put("MobileCode", c.getString("MobileCode"))
						.put("CreateDate", date(startTime - hours(c.getLong("HoursAgo"))))
						.put("Comment", c.getString("Comment")));
			}
			return new JSONObject().put("rows", rows);
		}
		return null;
	}

	private List<String[]> collectors(String id) {
		List<String[]> users = new ArrayList<String[]>();
		synchronized (collects) {
			for (String[] c : collects)
				if (c[0].equals(id))
					users.add(c);
		}
		return users;
	}

	private JSONObject ads() throws Exception {
		JSONArray ads = catalog.getJSONArray("ads"), rows = new JSONArray();
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			rows.put(new JSONObject().put("cId", String.valueOf(ad.getInt("cId"))).put("cName", ad.getString("cName"))
					.put("imgUrl", "http://img.catalog.example/ad/" + ad.getInt("cId") + ".jpg"));
		}
		return new JSONObject().put("adList", rows);
	}

	private JSONObject brands(Map<String, String> p) throws Exception {
		JSONArray all = catalog.getJSONArray("brands"), rows = new JSONArray();
		int bclass = num(p, "bclass"), size = num(p, "pagesize"), from = first(num(p, "cpage"), size), n = 0;
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			if ((bclass > 0 && b.getInt("BClass") != bclass) || n++ < from || rows.length() >= size)
				continue;
			JSONArray info = new JSONArray();
			double lowest = 10;
			for (JSONObject prod : products) {
				if (prod.getInt("Brand") != b.getInt("brandId"))
					continue;
				lowest = Math.min(lowest, discount(prod));
				if (info.length() < 3)
					info.put(new JSONObject().put("Name", prod.getString("Name"))
							.put("ProductImg", "/p/" + prod.getInt("Id") + ".jpg")
							.put("NewPrice", String.valueOf(prod.getDouble("NewPrice")))
							.put("disCount", String.valueOf(discount(prod))));
			}
			rows.put(new JSONObject().put("brandId", String.valueOf(b.getInt("brandId"))).put("Name", b.getString("Name"))
					.put("DisCount", String.valueOf(lowest))
					.put("EndDateStr", date(startTime + hours(b.getLong("EndsInHours"))))
					.put("ImgUrlSml", "/brand/" + b.getInt("brandId") + ".jpg").put("ProductInfo", info.toString()));
		}
		return new JSONObject().put("rows", rows);
	}

	private JSONObject pclass() throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject c : classes.values())
			rows.put(new JSONObject().put("Id", String.valueOf(c.getInt("Id"))).put("Name", c.getString("Name"))
					.put("PId", String.valueOf(c.getInt("PId"))).put("Tui", String.valueOf(c.getInt("Tui"))));
		return new JSONObject().put("rows", rows);
	}

	private JSONObject note(int afterId) throws Exception {
		JSONArray notes = catalog.getJSONArray("notes"), rows = new JSONArray();
		for (int i = 0; i < notes.length() && rows.length() == 0; i++) {
			JSONObject n = notes.getJSONObject(i);
			if (n.getInt("Id") > afterId)
				rows.put(new JSONObject().put("Id", String.valueOf(n.getInt("Id")))
						.put("ActClass", String.valueOf(n.getInt("ActClass"))).put("Title", n.getString("Title"))
						.put("TickerText", n.getString("TickerText")).put("Detail", n.getString("Detail")));
		}
		return new JSONObject().put("rows", rows);
	}

	private static void sort(List<JSONObject> found, String sorts) {
		Comparator<JSONObject> by = null;
		if ("sale2l".equals(sorts))
			by = Comparator.comparingInt((JSONObject o) -> o.optInt("SaleTotal")).reversed();
		else if ("pl2h".equals(sorts))
			by = Comparator.comparingDouble((JSONObject o) -> o.optDouble("NewPrice"));
		else if ("ph2l".equals(sorts))
			by = Comparator.comparingDouble((JSONObject o) -> o.optDouble("NewPrice")).reversed();
		else if ("new".equals(sorts))
			by = Comparator.comparingInt((JSONObject o) -> o.optInt("HoursAgo"));
		if (by != null)
			Collections.sort(found, by);
	}

	private JSONObject page(List<JSONObject> found, int page) throws Exception {
		JSONArray rows = new JSONArray();
		for (int i = first(page, PAGE_SIZE); i < found.size() && rows.length() < PAGE_SIZE; i++)
			rows.put(row(found.get(i)));
		return new JSONObject().put("rows", rows);
	}

	/** A product as the app reads it: every value a string. */
	private JSONObject row(JSONObject prod) throws Exception {
		int id = prod.getInt("Id");
		String img = "http://img.catalog.example/p/" + id;
		return new JSONObject().put("Id", String.valueOf(id)).put("Name", prod.getString("Name"))
				.put("IsBaoYou", String.valueOf(prod.getInt("IsBaoYou")))
				.put("IsPromotion", String.valueOf(prod.getInt("IsPromotion")))
				.put("NewPrice", String.valueOf(prod.getDouble("NewPrice")))
				.put("OldPrice", String.valueOf(prod.getDouble("OldPrice")))
				.put("Discount", String.valueOf(discount(prod))).put("PFrom", String.valueOf(prod.getInt("PFrom")))
				.put("SaleTotal", String.valueOf(prod.getInt("SaleTotal"))).put("ProductImg", img + ".jpg")
				.put("ProductImg1", img + "_1.jpg").put("ProductImgWX", prod.optBoolean("NoWxImage") ? "" : img + ".jpg")
				.put("ProductUrl", "http://item.shop-site.example/" + id + ".html")
				.put("SpreadUrl", "http://item.shop-site.example/" + id + ".html?spread=1");
	}

	private JSONObject find(int id) throws Exception {
		for (JSONObject prod : products)
			if (prod.getInt("Id") == id)
				return prod;
		return null;
	}

	private int bigClass(JSONObject prod) throws Exception {
		return classes.get(prod.getInt("Sc")).getInt("PId");
	}

	private static double discount(JSONObject prod) throws Exception {
		return Math.round(prod.getDouble("NewPrice") / prod.getDouble("OldPrice") * 100) / 10.0;
	}

	private long added(JSONObject prod) throws Exception {
		return startTime - hours(prod.getLong("HoursAgo"));
	}

	/** Where a page (counted from 1) of size rows starts. */
	private static int first(int page, int size) {
		return (Math.max(page, 1) - 1) * size;
	}

	private static long hours(long count) {
		return count * 3600 * 1000L;
	}

	private static long parseDate(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
		} catch (Exception e) {
			return Long.MAX_VALUE;
		}
	}

	private static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	private static String now() {
		return date(System.currentTimeMillis());
	}

	private static int num(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(p.get(key));
		} catch (Exception e) {
			return 0;
		}
	}

	/** The query's and the form body's fields, UTF-8. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
