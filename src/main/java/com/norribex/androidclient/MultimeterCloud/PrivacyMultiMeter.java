package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the static privacy layout. NewUser opens it from its privacy text.
 */
public class PrivacyMultiMeter extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy);
	}
}
