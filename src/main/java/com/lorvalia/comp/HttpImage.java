package com.lorvalia.comp;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 获取网络图片
 */
public class HttpImage {

	/**
	 * The bytes of the image at url; a failed request throws.
	 */
	public static byte[] getImage(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			return Common.ReadAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
