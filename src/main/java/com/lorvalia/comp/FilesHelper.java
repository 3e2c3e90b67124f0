/*
 * Tells whether external storage is mounted, by comparing the platform's reported storage state.
 */
package com.lorvalia.comp;

import android.os.Environment;

/**
 * 存储卡相关
 */
public class FilesHelper {

	// 是否有存储卡
	public static boolean existSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
