/*
 * Activity that only inflates the dt370info layout on creation; it keeps no state and defines no
 * handlers.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
import android.os.Bundle;

/**
 * @className DT370Info
 */
public class DT370Info  extends Activity {
	
	/*
	 * (non-Javadoc)
	 *  @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dt370info);
	}

}
