/*
 * Main screen for one meter, driven by the METERTYPE string that Metermenu puts on the launching
 * intent. The layout is main for the DT9969 value and main99s for any other value, and both must
 * contain the four button ids used below. Read starts the activity whose intent action is that
 * same string. Chart opens LoadingData for DT9969 and LogdingTD99SData otherwise, passing
 * MeterType "Multimeter". About and Help open fixed screens.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class MultimeterCloud extends Activity {
	
	private Button btn_Read;
	private Button btn_Chart;
	private Button btn_About;
	Button btn_Help;
	private Button btn_Calendar;

	private Button btn_Statistic;
	private Button btn_Alarmclock;
	
	Intent meterintent;
	Bundle metertype;
	/**
	 * Requires the launching intent to carry METERTYPE; without it this is null and the equals
	 * calls in onCreate throw NullPointerException.
	 */
	String strmetertype;
	

	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		meterintent = getIntent();
		metertype = meterintent.getExtras();
		strmetertype = metertype.getString("METERTYPE");
		if(strmetertype.equals("com.norribex.androidclient.MultimeterCloud.DT99Smeter")){
			
		}
		// main99s is set first and replaced only for the DT9969 value, so any unrecognised type
		// falls back to main99s.
		setContentView(R.layout.main99s);
		if (strmetertype.equals("com.norribex.androidclient.MultimeterCloud.DT9969meter")) {
			setContentView(R.layout.main);
		}
		
		btn_Read = (Button) findViewById(R.id.mainreadbt);
		btn_Chart = (Button) findViewById(R.id.mainchartbt);
		btn_About = (Button) findViewById(R.id.mainaboutbt);
		btn_Help = (Button) findViewById(R.id.mainhelpbt);
		
		btn_Read.setOnClickListener(new OnRead());
		btn_Chart.setOnClickListener(new OnChart());
		btn_About.setOnClickListener(new OnAbout());
		btn_Help.setOnClickListener(new OnHelp());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * user clicked the BACK BUTTON
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// The activity finishes and the key is still passed on to super.
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Option Item Selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

// Read Button Listener
	class OnRead implements OnClickListener {

		public void onClick(View v) {
			
			meterintent = getIntent();
			metertype = meterintent.getExtras();
			
			// The extra is re-read from the intent and used as an implicit action, so the system
			// picks the meter's reading activity by its intent filter.
			startActivity(new Intent(metertype.getString("METERTYPE")));
		}

	}

// Chart Button Listener
	class OnChart implements OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			if(strmetertype.equals("com.norribex.androidclient.MultimeterCloud.DT99Smeter")){
			}
			// LogdingTD99SData is the default; only the DT9969 value switches the target to
			// LoadingData.
			intent.setClass(MultimeterCloud.this, LogdingTD99SData.class);
			if (strmetertype.equals("com.norribex.androidclient.MultimeterCloud.DT9969meter")) {
				intent.setClass(MultimeterCloud.this, LoadingData.class);
			}
			Bundle bundle = new Bundle();
			// Both chart screens receive the same fixed "MeterType" value, whichever meter is
			// active.
			bundle.putString("MeterType", "Multimeter");
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}
//About Button
	class OnAbout implements OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MultimeterCloud.this, AboutMultimeter.class);
			startActivity(intent);

		}
	}
//Help Button	
	class OnHelp implements OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MultimeterCloud.this, MultimeterHelp.class);
			startActivity(intent);
		}

	}

}
