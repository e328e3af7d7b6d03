/*
 * An activity that only inflates the about layout when it is created; it reads no extras and keeps
 * no state.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
import android.os.Bundle;

/**
 * @className AboutMultimeter
 */
public class AboutMultimeter extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		// Static screen that shows the about text.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}

}
