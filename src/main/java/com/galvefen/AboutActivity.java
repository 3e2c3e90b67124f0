/*
 * Shows the about screen: it puts MApplication.currentVesion into the version label and closes the
 * activity when the back control is tapped.
 */
package com.galvefen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于我们
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		TextView version = (TextView) findViewById(R.id.vName);
		version.setText(MApplication.currentVesion);

		findViewById(R.id.aboutBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
	}
}
