/*
 * Checks a server for a newer app version and, if the user agrees, downloads and installs the new
 * package. Both CheckVesion methods fetch a JSON array on a worker thread, read its first object
 * into the version fields and compare the number with MApplication.currentVesionNumber. One
 * variant signals the UpdateNewVesion handler to show a confirm dialog or NoVersionShow to show a
 * toast; the other flips two TextViews on the main looper. Accepting the dialog runs downLoadApk,
 * which installs the file only when its package name and signing certificates match the running
 * app.
 */
package com.galvefen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalia.comp.DownLoadHelper;
import com.lorvalia.comp.FilesHelper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检测应用更新的
 * 
 */

public class UpdateManager {

	private Context mContext;
	/**
	 * These fields are written on the check thread and read by the dialog handler only after the
	 * message is sent, so the dialog shows the values of the latest check.
	 */
	private String newCurrentVesion;
	private int newCurrentVesionNumber = 1;
	private String newCurrentVesionNote;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	// 更新
	private Handler UpdateNewVesion = new Handler() {
		// Bound to the looper of the thread that built this manager; an empty version note falls
		// back to a default prompt.
		public void handleMessage(Message msg) {
			new AlertDialog.Builder(mContext)
					.setTitle("系统检测到新版本" + newCurrentVesion)
					.setMessage(
							newCurrentVesionNote.equals("") ? "发现新版本，是否更新？"
									: newCurrentVesionNote)
					.setPositiveButton("马上更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Without an SD card the download is not started and only a
									// toast is shown.
									if (FilesHelper.existSDcard()) {
										downLoadApk();
									} else {
										Toast.makeText(mContext, "在此手机上没有发现存储卡，不能完成下载！",
												Toast.LENGTH_SHORT).show();
									}
								}
							})
					.setNegativeButton("以后再说",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		}
	};

	/**
	 * 检查APP是否需要升级
	 */
	public void CheckVesion(final boolean needShow) {
		new Thread() {
			@Override
			public void run() {
				try {
					String newVesion = new DownLoadHelper()
							.DownLoad("http://www.vendor.example/apptools/androidv.aspx");

					// An empty array does nothing; a non-numeric version number throws, and the
					// catch below only logs it, so no dialog or toast appears.
					JSONArray NewVesionArray = new JSONArray(newVesion);
					if (NewVesionArray.length() > 0) {
						final JSONObject jsonObj = NewVesionArray
								.getJSONObject(0);
						// 返回新版本标识
						newCurrentVesionNumber = Integer.parseInt(jsonObj
								.getString("currentVesionNumber"));
						// 返回版本号
						newCurrentVesion = jsonObj.getString("currentVesion");
						// 返回版本说明
						newCurrentVesionNote = jsonObj
								.getString("currentVesionNote");

						// Compares the integer build numbers, not the version string: server 12
						// against installed 11 offers the update, 11 against 11 does not.
						if (newCurrentVesionNumber > MApplication.currentVesionNumber)// 大于当前版本就更新
						{
							UpdateNewVesion.sendEmptyMessage(0);
						} else {
							// A manual check passes true to get the up-to-date toast; a silent
							// check shows nothing.
							if (needShow) {
								NoVersionShow.sendEmptyMessage(0);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Same fetch and parse as the other overload, but only shows tv_new and hides tv_nonew; when
	 * no newer version exists, both keep their visibility.
	 */
	public void CheckVesion(final TextView tv_new, final TextView tv_nonew) {
		new Thread() {
			@Override
			public void run() {
				try {
					String newVesion = new DownLoadHelper()
							.DownLoad("http://www.vendor.example/apptools/androidv.aspx");

					JSONArray NewVesionArray = new JSONArray(newVesion);
					if (NewVesionArray.length() > 0) {
						final JSONObject jsonObj = NewVesionArray
								.getJSONObject(0);
						// 返回新版本标识
						newCurrentVesionNumber = Integer.parseInt(jsonObj
								.getString("currentVesionNumber"));
						// 返回版本号
						newCurrentVesion = jsonObj.getString("currentVesion");
						// 返回版本说明
						newCurrentVesionNote = jsonObj
								.getString("currentVesionNote");

						if (newCurrentVesionNumber > MApplication.currentVesionNumber)// 大于当前版本就更新
						{
							// 视图只能在主线程中修改; the main looper's handler, as View.post from this
							// thread can lose the runnable while the screen is being attached
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									tv_nonew.setVisibility(View.GONE);
									tv_new.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 没有新版本
	private Handler NoVersionShow = new Handler() {
		public void handleMessage(Message msg) {
			Toast toast = Toast.makeText(mContext, "已经是最新版本，无需升级！",
					Toast.LENGTH_SHORT);
			// Places the toast near the top, moved 230 pixels down.
			toast.setGravity(Gravity.TOP, 0, 230);
			toast.show();
		}
	};

	/**
	 * 下载apk
	 */
	private void downLoadApk() {

		final ProgressDialog pd = new ProgressDialog(mContext); // 进度条对话框
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so the dialog stays until the download thread dismisses it after either
		// success or failure.
		pd.setCancelable(false);// 必须一直下载完，不能停止！
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = DownLoadHelper.getFileFromServer(
							"http://d.vendor.example/android/5/app.apk", pd);
					// A downloaded file that fails the check is left uninstalled, and the dialog
					// is still dismissed.
					if (isSignedAsInstalledApp(file)) {
						installApk(file);
					}
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 校验apk的包名和签名与当前应用一致
	private boolean isSignedAsInstalledApp(File file) {
		if (file == null) {
			return false;
		}
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(
				file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// A file that cannot be parsed, carries no signatures or belongs to another package is
		// refused before the installed app is looked up.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Compared as sets, so signer order and duplicates do not matter, but any extra or
			// missing certificate on either side gives false.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 安装apk
	private void installApk(File file) {
		// Passes the file to the system installer as a package archive through ACTION_VIEW.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

}
