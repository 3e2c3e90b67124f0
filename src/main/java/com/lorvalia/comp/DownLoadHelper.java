package com.lorvalia.comp;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 下载文本和文件
 */
public class DownLoadHelper {

	/**
	 * The body of a GET on url, as UTF-8 text; a failed request throws.
	 */
	public String DownLoad(String url) throws Exception {
		return new String(Common.Get(url), "UTF-8");
	}

	/**
	 * Downloads url into a file of the same name on external storage; pd's maximum is the length
	 * and its progress the bytes received so far.
	 */
	public static File getFileFromServer(String url, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = Common.Open(url);
		try {
			// The maximum is -1 when the server sends no length.
			pd.setMax(conn.getContentLength());
			InputStream in = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(),
					url.substring(url.lastIndexOf('/') + 1));
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int total = 0;
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					total += n;
					// Progress is updated after every chunk written.
					pd.setProgress(total);
				}
			} finally {
				// Both streams are closed even when a write fails.
				out.close();
				in.close();
			}
			return file;
		} finally {
			conn.disconnect();
		}
	}
}
