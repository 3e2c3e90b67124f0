package com.lorvalia.comp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 与服务器交互的公共方法
 */
public class Common {

	/**
	 * Posts the pairs form-encoded as UTF-8 and parses the reply as one JSON object; a failed
	 * request or an unparsable reply throws.
	 */
	public static JSONObject GetJsonObj(String url, List<NameValuePair> nvps) throws Exception {
		StringBuilder body = new StringBuilder();
		// An empty list sends an empty body.
		for (NameValuePair nvp : nvps) {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(nvp.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = Open(url);
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body is written before the reply is read. A reply with an error status throws on
			// getInputStream.
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return new JSONObject(new String(ReadAll(conn.getInputStream()), "UTF-8"));
		} finally {
			// Disconnecting in finally releases the connection when the request fails, too.
			conn.disconnect();
		}
	}

	/**
	 * The value under key as the type asked for (java.lang.Integer or org.json.JSONArray); a
	 * missing key or a value of another kind throws.
	 */
	public static Object GetJsonData(Class<?> type, JSONObject obj, String key) throws Exception {
		// getInt also accepts other numbers and numeric strings, which a plain cast would reject.
		if (type == Integer.class)
			return Integer.valueOf(obj.getInt(key));
		return type.cast(obj.get(key));
	}

	/**
	 * 页数：count条数据按每页pagesize条，向上取整
	 */
	public static int GetPageCount(int count, int pagesize) {
		// 45 items at 20 per page give 3 pages, and 0 items give 0. pagesize must not be 0.
		return (count + pagesize - 1) / pagesize;
	}

	static HttpURLConnection Open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Every request made here gets 15-second connect and read limits.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}

	// GET 请求的内容
	static byte[] Get(String url) throws Exception {
		HttpURLConnection conn = Open(url);
		try {
			return ReadAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	static byte[] ReadAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// The loop ends when read returns -1 at the end of the stream.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
