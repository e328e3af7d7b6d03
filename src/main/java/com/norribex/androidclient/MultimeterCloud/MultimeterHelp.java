/*
 * Opens the bundled help.html from the app's assets in a full-screen WebView, with JavaScript
 * enabled for that page.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class MultimeterHelp extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multimeterhelp);
		
		WebView wView=(WebView)findViewById(R.id.helpwebview);
		wView.getSettings().setJavaScriptEnabled(true);
		wView.loadUrl("file:///android_asset/help.html");
		
	}
	
}
