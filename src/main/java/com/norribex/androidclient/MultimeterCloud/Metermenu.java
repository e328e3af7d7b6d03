/*
 * Meter selection menu built on a two-page ViewFlipper: a horizontal fling moves between the
 * pages, and a single tap opens MultimeterCloud for the meter on the current page. The static
 * viewnum tracks the current page, and the gesture callbacks keep it in step with the flipper.
 * When Splash.ul_user has a non-empty name, a tap also resets FlagUpdate from 2 to 1 in that
 * meter's table and starts NetworkService if no ConnectionThread is working, recording the static
 * meterType. Back and Exit both go through a confirm dialog that tears the app down. The options
 * menu offers Login or Logout depending on that same user name.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norribex.androidclient.services.NetworkService;
import com.norribex.androidclient.thread.ConnectionThread;
import com.norribex.database.sqlite.DT9969DBHelper;
import com.norribex.database.sqlite.DT99SDBHelper;

public class Metermenu extends Activity implements OnGestureListener {
	private ViewFlipper flipper;
	private GestureDetector detector;
	/**
	 * Only 0 and 1 occur: a fling moves it by one within that range, and a tap picks the meter
	 * from it. Login and Logout reset it to 0.
	 */
	static int viewnum = 0;
	Bundle metertype;

	/* Options menu item ids */
	public static final int EXIT_ID = Menu.FIRST;
	/**
	 * Consecutive ids from Menu.FIRST keep each item distinct in the switch of
	 * onOptionsItemSelected.
	 */
	public static final int LOGOUT_ID = Menu.FIRST + 1;
	public static final int SETTING_ID = Menu.FIRST + 2;
	public static final int HELP_ID = Menu.FIRST + 3;
	public static final int LOGIN_ID = Menu.FIRST + 4;

	public String ActivityService = "com.norribex.androidclient.services.NetworkService";

	// Save MeterType
	public static String meterType = "";

	/**
	 * Set to false before Login or Logout return to Splash.
	 */
	public static boolean flag_first = true;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set Activity To MeterMenuView
		this.setContentView(R.layout.metermenu);
		// Find viewflipper
		this.flipper = (ViewFlipper) this.findViewById(R.id.ViewFlipper01);
		// create a detector
		detector = new GestureDetector(this);

	}

	// Add view
	public View addButtonByText(String text) {
		// The button is only created here and is not attached to any layout; the caller has to add
		// it to a parent.
		Button btn = new Button(this);
		btn.setText(text);
		return btn;
	}

	// Add Text
	public View addTextByText(String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		return tv;
	}

	// Global Touch event
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i("Fling", "Activity onTouchEvent!");
		// Every touch the activity receives goes to the detector, which calls onFling or
		// onSingleTapUp below; its result is returned as this method's result.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.e("longpress", "Activity DOWN  Event!");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.i("Fling", "Fling Happened!");

		// A swipe to the left needs the horizontal travel to exceed 120 px, and velocity and
		// vertical movement are ignored. For example, a start x of 400 and an end x of 250 give
		// 150, which is more than 120, so it counts as a left swipe.
		if ((e1.getX() - e2.getX()) > 120) {

			// On the first page, the flipper advances with the push-left animations and viewnum
			// becomes 1.
			if (viewnum == 0) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_out));
				flipper.showNext();
				viewnum++;
			} else {
				// Already on the last page: showNext followed by showPrevious ends on the same
				// child, so the user sees a half-slide bounce and viewnum stays the same.
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_out_half));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_in_half));
				flipper.showNext();
				flipper.showPrevious();

			}

		} else if ((e1.getX() - e2.getX()) < -120) {

			// A right swipe (difference below -120, e.g. 100→300 gives -200) goes back from page 1
			// to page 0 and decrements viewnum.
			if (viewnum == 1) {
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_in));
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_out));
				flipper.showPrevious();
				viewnum--;
			} else {
				// Already on the first page: showPrevious followed by showNext returns to the same
				// child as a bounce.
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_out_half));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_in_half));
				flipper.showPrevious();
				flipper.showNext();

			}
		}
		// Always returns true, so a fling counts as handled even when its travel is under the
		// threshold.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.e("longpress", "Activity LONGPRESS  Event!");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.e("TAPUP", "Activity TAPUP  Event!");
		// The METERTYPE string stored here is used later by MultimeterCloud, both as an intent
		// action and to choose its layout.
		if (viewnum == 0) {
			metertype = new Bundle();
			metertype.putString("METERTYPE",
					"com.norribex.androidclient.MultimeterCloud.DT9969meter");
			if (!Splash.ul_user.getUserName().equals("")) {
				// Set Flag = 2 To 1 when coming into the meter menu.
				DT9969DBHelper dbHelper = new DT9969DBHelper(
						getApplicationContext());
				// Any rows with FlagUpdate 2 in this meter's main table become 1 whenever a
				// logged-in user enters the meter.
				String sqlUpdate = "update " + dbHelper.TABLEMAIN_NAME
						+ " set FlagUpdate =1 where FlagUpdate =2";
				dbHelper.updateFlag(sqlUpdate);
				dbHelper.close();
				// when user has login,then start service tranfering data
				ConnectionThread connectionThread = new ConnectionThread(
						getApplicationContext());
				// A fresh ConnectionThread is built only to ask isWorked. The service is started
				// only when that returns false, after ConnectionThread.flag is reset to 0.
				// meterType is set in both branches.
				boolean b = connectionThread.isWorked();
				if (!b) {
					meterType = "DT-9969";
					Intent service = new Intent();
					service.setClass(this, NetworkService.class);
					ConnectionThread.flag = 0;
					startService(service);

				} else {
					meterType = "DT-9969";
				}
			}
			// The meter screen opens whether or not a user is logged in; only the database and
			// service steps depend on login.
			Intent intent = new Intent();
			intent.setClass(this, MultimeterCloud.class);
			intent.putExtras(metertype);
			startActivity(intent);
		}

		// This is a separate if rather than an else, but the first branch never changes viewnum,
		// so at most one branch runs per tap.
		if (viewnum == 1) {
			metertype = new Bundle();
			metertype.putString("METERTYPE",
					"com.norribex.androidclient.MultimeterCloud.DT99Smeter");
			if (!Splash.ul_user.getUserName().equals("")) {
				DT99SDBHelper dbHelper = new DT99SDBHelper(
						getApplicationContext());
				String sqlUpdate = "update " + dbHelper.TABLEMAIN_NAME
						+ " set FlagUpdate =1 where FlagUpdate =2";
				dbHelper.updateFlag(sqlUpdate);
				dbHelper.close();
				// when user has login,then start service tranfering data
				ConnectionThread connectionThread = new ConnectionThread(
						getApplicationContext());
				boolean b = connectionThread.isWorked();
				if (!b) {
					meterType = "DT-99S";
					Intent service = new Intent();
					service.setClass(this, NetworkService.class);
					ConnectionThread.flag = 0;
					startService(service);

				} else {
					meterType = "DT-99S";
				}
			}
			Intent intent = new Intent();
			intent.setClass(this, MultimeterCloud.class);
			intent.putExtras(metertype);
			startActivity(intent);
		}

		// Returning false reports the tap as not handled, even after an activity was started.
		return false;
	}

	// User pressed back button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so super never sees it and the activity stays open unless the
		// dialog ends the process.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialogShow();
			// The dialog decides; Back itself leaves the menu open.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void dialogShow() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.UserExit);
		dialog.setTitle("Info");
		dialog.setPositiveButton("Sure", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// On API level 7 or lower, the whole package is restarted. On newer levels, the
				// notification is cancelled and NetworkService is stopped before the process is
				// killed, because nothing after killProcess is certain to run.
				int sdk = Build.VERSION.SDK_INT;
				ActivityManager mgr = (ActivityManager) Metermenu.this
						.getSystemService(ACTIVITY_SERVICE);
				if (sdk <= 7) {
					mgr.restartPackage(getPackageName());

				} else {
					Splash.cloudnotifimanager
							.cancel(Splash.cloudnotification_id);
					stopService(new Intent(Metermenu.this,
							NetworkService.class));
					android.os.Process.killProcess(android.os.Process.myPid());

					System.exit(sdk);
				}
			}
		});
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Exit is always present; the second item depends on whether a user name is set.
		menu.add(0, EXIT_ID, 0, R.string.User_EXIT).setIcon(R.drawable.exiticon);
		/* Logout item when a user is logged in, otherwise login item */
		if (Splash.ul_user.getUserName() != null
				&& !Splash.ul_user.getUserName().equals("")) {
			menu.add(0, LOGOUT_ID, 0, R.string.LOGOUT_ID).setIcon(R.drawable.loginicon);
		} else {
			menu.add(0, LOGIN_ID, 0, R.string.LOGIN_ID).setIcon(R.drawable.loginicon);
		}

		return super.onCreateOptionsMenu(menu);
	}

	// Menu clicked
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case EXIT_ID:
			this.dialogShow();
			break;

		case LOGIN_ID: {
			intent = new Intent();
			// Returns to Splash with flag_first cleared and finishes this menu. viewnum is reset
			// so the next menu starts on the first meter.
			flag_first = false;
			intent.setClass(this, Splash.class);
			startActivity(intent);
			this.finish();

			viewnum = 0;
			break;
		}

		case LOGOUT_ID: {
			// cancel service notification
			Splash.cloudnotifimanager.cancel(Splash.cloudnotification_id);
			Intent intent_out = new Intent();
			flag_first = false;
			// Clearing the name makes later taps skip the database and service steps, and makes
			// the menu offer Login. NetworkService is not stopped here; only its notification is
			// cancelled.
			Splash.ul_user.setUserName("");
			intent_out.setClass(this, Splash.class);
			startActivity(intent_out);
			this.finish();

			viewnum = 0;
			break;
		}

		}
		// Every selection, handled or not, is also passed to super.
		return super.onOptionsItemSelected(item);
	}
}
