package com.lorvalia.comp;

/**
 * 获取网络图片
 */
public class HttpImage {

	/**
	 * The bytes of the image at url; a failed request throws.
	 */
	public static byte[] getImage(String url) throws Exception {
		// The same 15-second limits as every Common request apply.
		return Common.Get(url);
	}
}
