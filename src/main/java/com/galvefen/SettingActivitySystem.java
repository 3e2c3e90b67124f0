/*
 * Handles the system settings screen: back, clear cache, check for updates and about. Clearing
 * deletes the two WebView databases and the ImageLoader memory and disk caches, shows a progress
 * dialog that a Timer closes after 500 ms, and shows a toast. When the screen opens it shows the
 * current version and starts an update check that fills the version text views.
 */
package com.galvefen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

public class SettingActivitySystem  extends Activity{
	
	private UpdateManager mUpdateManager;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settingsystem);
		
		Button btnBack=(Button)findViewById(R.id.contentclose);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettingActivitySystem.this.finish();
			}
		});
		
		RelativeLayout trset1_2 = (RelativeLayout)findViewById(R.id.set_tableRow1_2);
		
		trset1_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is indeterminate and cannot be cancelled, so only the timer task
				// below closes it.
				progressDialog = ProgressDialog.show( SettingActivitySystem.this, null, "清除中...", true, false);
				Window window = progressDialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();

				// With alpha 1 the dialog is fully opaque, and with dimAmount 0 the screen behind
				// it is not darkened.
				lp.alpha = 1.0f;// 透明度0.0-1.0
				lp.dimAmount =0;// 黑暗度0.0-1.0
				window.setAttributes(lp);
				// deleteDatabase just returns false when a database does not exist, so clearing
				// twice does no harm.
				deleteDatabase("WebView.db"); 
				deleteDatabase("WebViewCache.db"); 
				// Both caches are cleared before the toast, so the toast appears once clearing is
				// done, while the dialog may still be showing.
				ImageLoader imageLoader = ImageLoader.getInstance();		
				imageLoader.clearMemoryCache();
				imageLoader.clearDiscCache();
				
				final Timer timer = new Timer();
				TimerTask timerTask=new TimerTask(){
					public void run(){
					
						// Runs on the Timer's thread, not the UI thread, 500 ms after scheduling;
						// cancelling the timer then ends that thread.
						progressDialog.dismiss();
						timer.cancel();
					}
				};
				
				// The delay is 500 ms. The dialog stays up at least that long even when clearing
				// finishes sooner.
				timer.schedule(timerTask, 500);		
				Toast toast = Toast.makeText(SettingActivitySystem.this, "缓存清除完毕!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 230);
				toast.show();		
			}
		});
		
		RelativeLayout trset1_5 = (RelativeLayout)findViewById(R.id.set_tableRow1_5);
		
		trset1_5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new manager replaces the one created at startup each time the row is tapped.
				mUpdateManager = new UpdateManager(SettingActivitySystem.this);
				mUpdateManager.CheckVesion(true);
	
			}
		});
		
		RelativeLayout trset1_3 = (RelativeLayout)findViewById(R.id.set_tableRow1_3);
		
		trset1_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(SettingActivitySystem.this, AboutActivity.class);
				SettingActivitySystem.this.startActivity(intent);
	
			}
		});
		
		TextView txtVersion =(TextView) findViewById(R.id.currentVersion);
		TextView txtNoteVersion =(TextView) findViewById(R.id.haveNewSoft);
		
		// The stored version is shown at once, before the update check below runs.
		txtVersion.setText(MApplication.currentVesion);
		
		mUpdateManager = new UpdateManager(this);
		
		// Runs the update check when the screen opens and gives it both text views to fill in.
		mUpdateManager.CheckVesion(txtNoteVersion,txtVersion);
		
	}

}
