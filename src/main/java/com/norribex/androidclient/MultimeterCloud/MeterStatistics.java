/*
 * An activity that only inflates the statistics layout when it is created; it reads no extras and
 * keeps no fields of its own.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
import android.os.Bundle;

/**
 * @className MeterStatistics
 */
public class MeterStatistics extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		// The Statistics view draws the figures the chart screen set before opening this one.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);
	}

}
