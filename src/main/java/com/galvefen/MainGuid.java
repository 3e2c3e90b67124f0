package com.galvefen;

import android.app.Activity;
import android.os.Bundle;

/**
 * Only shows the guide layout and has no other behaviour.
 */
public class MainGuid extends Activity {
	  /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_guid);
        
    }

}
