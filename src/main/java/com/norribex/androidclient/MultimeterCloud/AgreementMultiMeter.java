/*
 * Activity that only shows the agreement layout when created; it keeps no state and handles no
 * input of its own.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
import android.os.Bundle;

/**
 * @className AgreementMultiMeter
 */
public class AgreementMultiMeter extends Activity{
	
	
	/*
	 * (non-Javadoc)
	 *  @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
	}
	

}
