/*
 * Registration screen that validates the form, checks whether the account name is taken, and
 * submits the new user behind a progress dialog. Leaving the account field starts asyThread, which
 * calls userCheckedByName off the UI thread and stores the result in returnNum. OnOK.onClick reads
 * that value, and only a 0 leads on to OnActionEnroll. OnActionEnroll runs a ticker thread that
 * posts NEXT messages to mHandler alongside userEnrollTask, whose onPostExecute posts STOP and
 * shows the outcome. The running and eventFlag fields carry Back and Cancel presses into the
 * worker code.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.androidclient.Impl.UserManagerImpl;
import com.norribex.androidclient.Interface.UserManagerInterface;
import com.norribex.androidclient.entity.UserRegister;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewUser extends Activity {
	/**
	 * Request codes passed as the first argument to the user manager: this one to
	 * userCheckedByName, Enrollcode to userRegister.
	 */
	static final String PLD_USER_0102 = "PLD_USER_0102";
	static final String Enrollcode = "PLD_USER_0130";
	Button btnok;

	EditText editac;
	EditText editpsw;
	EditText editconfpsw;
	EditText editemail;
	TextView tvAgreement;
	TextView tvPrivacy;
	ProgressBar circleProgressBar;
	ProgressDialog pDialog;

	UserRegister newuser = new UserRegister();

	UserManagerImpl usermanager = new UserManagerImpl();

	CharSequence editacvalue = null;
	CharSequence editpswvalue = null;
	CharSequence editconfpswvalue = null;
	CharSequence editemailvalue = null;

	/**
	 * Progress value written by the ticker thread in OnActionEnroll and read by mHandler when a
	 * NEXT message arrives.
	 */
	int iCount = 0;
	/**
	 * Result of the latest name check. onClick treats the initial 888888 like 1 and shows the
	 * account-exists toast, so enrollment needs a check that returned 0.
	 */
	int returnNum = 888888;
	/**
	 * Cleared by the first Back press; asyThread then skips posting its result to handler.
	 */
	boolean running = true;
	/**
	 * Set to 1 by the dialog's Cancel button; userEnrollTask reads it after userRegister returns
	 * and then reports "returnEvent", which shows no dialog.
	 */
	int eventFlag = 0;
	/**
	 * Loop flag for the ticker thread, set true in OnActionEnroll and cleared by the STOP handler
	 * on the UI thread; volatile so the ticker sees the change.
	 */
	private volatile boolean enrolling;
	protected static final int STOP = 0x10000;
	protected static final int NEXT = 0x10001;
	protected static final int greencolor = -16682167;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newuser);
		btnok = (Button) this.findViewById(R.id.newuser_btn_ok);

		editac = (EditText) this.findViewById(R.id.newuser_edit_account);
		editpsw = (EditText) this.findViewById(R.id.newuser_edit_pwd);
		editconfpsw = (EditText) this.findViewById(R.id.newuser_edit_confpwd);
		editemail = (EditText) this.findViewById(R.id.newuser_edit_email);
		tvAgreement = (TextView) this.findViewById(R.id.newUser_txt_agreement);
		tvPrivacy = (TextView) this.findViewById(R.id.newUser_txt_privacy);

		// Returning true consumes every touch: ACTION_DOWN starts the agreement page and sets the
		// green link color, and ACTION_UP turns the link blue again.
		tvAgreement.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tvAgreement.setLinkTextColor(Color.BLUE);
					Intent intent = new Intent();
					intent.setClass(NewUser.this,
							AgreementMultiMeter.class);
					startActivity(intent);
					tvAgreement.setLinkTextColor(greencolor);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					tvAgreement.setLinkTextColor(Color.BLUE);
				}
				tvAgreement.invalidate();
				return true;
			}
		});
		tvPrivacy.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							tvPrivacy.setLinkTextColor(Color.BLUE);
							Intent intent = new Intent();
							intent.setClass(NewUser.this,
									PrivacyMultiMeter.class);
							startActivity(intent);
							tvPrivacy.setLinkTextColor(greencolor);
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							tvPrivacy.setLinkTextColor(Color.BLUE);
						}
						tvPrivacy.invalidate();
						return true;
					}
				});
		tvPrivacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NewUser.this, AboutMultimeter.class);
				startActivity(intent);
			}
		});
		// Each loss of focus starts a new check thread; until it finishes, OK sees the returnNum
		// of the previous check, or 888888 if none has finished.
		editac.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					try {
						new asyThread().start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		btnok.setOnClickListener(new OnOK());
	}

	/**
	 * Built during construction on the UI thread. asyThread sends returnNum as what, and only code
	 * 2 shows a toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Toast.makeText(NewUser.this, "Account is Exists!",
						Toast.LENGTH_LONG).show();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	/**
	 * STOP closes the enroll dialog and ends the ticker loop by clearing enrolling; NEXT copies
	 * iCount into the dialog.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 取消显示进度条
			case STOP:
				pDialog.cancel();
				enrolling = false;
				break;
			case NEXT:
				// 正在运行
				if (!Thread.currentThread().isInterrupted()) {
					pDialog.setProgress(iCount);
				}
				break;
			default:
				break;
			}
		}
	};

	class OnOK implements android.view.View.OnClickListener {

		public boolean isEmail(String strEmail) {
			String strPattern = "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
			Pattern p = Pattern.compile(strPattern);
			Matcher m = p.matcher(strEmail);
			return m.matches();
		}

		@Override
		public void onClick(View v) {
			getResources();
			editacvalue = editac.getText();
			editpswvalue = editpsw.getText();
			editconfpswvalue = editconfpsw.getText();
			editemailvalue = editemail.getText();
			if (editacvalue.toString().equals("")) {
				showDialog(R.string.useracnull);
			} else if (editpswvalue.toString().equals("")) {
				showDialog(R.string.userpswnull);
			} else if (editpswvalue.toString().length() > 20) {
				showDialog(R.string.userpswMore);
			} else if (editpswvalue.toString().length() < 6) {
				showDialog(R.string.userpswLess);
			} else if (!editconfpswvalue.toString()
					.equals(editpswvalue.toString())) {
				showDialog(R.string.userconfpswerror);
			} else if (editemailvalue.toString().equals("")) {
				showDialog(R.string.useremailnull);
			} else {
				String userEmail = editemail.getText().toString();
				boolean bEmail = isEmail(userEmail);
				if (!bEmail) {
					showDialog(R.string.useremailFalse);
				} else {
					// Codes 1 and 888888 show the account-exists toast and 0 starts enrollment;
					// any other code, such as 2, leaves the click with no effect.
					if (returnNum == 1 || returnNum == 888888) {
						Toast.makeText(NewUser.this, R.string.accountExsit,
								Toast.LENGTH_LONG).show();
					} else {
						if (returnNum == 0) {
							newuser.setUserName(editacvalue.toString());
							newuser.setPassword(editpswvalue.toString());
							newuser.setEmail(editemailvalue.toString());
							OnActionEnroll();
						}
					}
				}
			}
		}

		public void showDialog(int msg) {
			AlertDialog.Builder b = new AlertDialog.Builder(NewUser.this);
			b.setMessage(msg);
			b.setTitle("Info");
			b.setPositiveButton("sure", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			b.create().show();
		}
	}

	/**
	 * Runs userCheckedByName off the UI thread and writes returnNum before checking running, so
	 * the value is stored even when the message is skipped.
	 */
	class asyThread extends Thread {
		@Override
		public void run() {
			try {
				Log.e("============sssss", "ssssssssssssssssss");
				UserManagerInterface userManager = new UserManagerImpl();
				returnNum = userManager.userCheckedByName(PLD_USER_0102, editac
						.getText().toString());
				if (running) {

					Message msg = new Message();
					msg.what = returnNum;
					handler.sendMessage(msg);

					Log.e("++++++++++++++", returnNum + "");
				} else {
					Thread.currentThread().interrupt();// 调用interrupt()方法，结束发送线程。
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			running = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void OnActionEnroll() {
		// A Cancel of an earlier enrollment does not silence this one.
		eventFlag = 0;
		pDialog = new ProgressDialog(NewUser.this);
		pDialog.setMessage("Enrolling\u2026\u2026\u2026\u2026");

		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setIcon(R.drawable.icon);
		pDialog.setTitle("Info");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		// Cancel only marks eventFlag and closes the dialog; the userRegister call keeps running,
		// and enrolling stays true until STOP arrives.
		pDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				eventFlag = 1;
				dialog.cancel();
			}
		});

		// Ticks once a second, so iCount reads 5, 10, 15 and so on, until STOP.
		enrolling = true;
		Thread progressThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				while (enrolling) {
					try {
						iCount = (++i) * 5;
						Thread.sleep(1000);
						Message msg = new Message();
						msg.what = NEXT;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		progressThread.start();
		pDialog.show();
		new userEnrollTask().execute();

	}

	/**
	 * Shows the same enroll dialog without any registration call and closes it from a separate
	 * thread after a 5000 ms sleep, or at once if the sleep throws.
	 */
	protected void OnActionRegister() {

		pDialog = new ProgressDialog(NewUser.this);
		pDialog.setMessage("Enrolling\u2026\u2026\u2026\u2026");
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setIcon(R.drawable.icon);
		pDialog.setTitle("Info");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		Thread progressThread = new Thread() {
			@Override
			public void run() {

				try {
					Thread.sleep(5000);
					pDialog.cancel();
				} catch (Exception e) {
					pDialog.cancel();
				}

			}
		};

		progressThread.start();
		pDialog.show();

	}

	/**
	 * doInBackground blocks on userRegister with newuser. Code 1 maps to "Succeed" and any other
	 * code to "Failed", unless eventFlag is 1 by the time the call returns, which gives
	 * "returnEvent".
	 */
	class userEnrollTask extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... strings) {

			String str = "";

			int num = usermanager.userRegister(Enrollcode, newuser);

			if (eventFlag != 1) {
				if (num == 1) {
					str = "Succeed";
				} else
					str = "Failed";

			} else {
				str = "returnEvent";
			}

			return str;
		}

		/**
		 * Runs on the UI thread; STOP is posted before the result is examined, so the dialog
		 * closes and the ticker stops for every result, including "returnEvent".
		 */
		protected void onPostExecute(String result) {
			Message msg = new Message();
			msg.what = STOP;
			mHandler.sendMessage(msg);

			if (result.equals("Failed")) {
				AlertDialog.Builder b = new AlertDialog.Builder(NewUser.this);
				String s = "Enroll Failed!";
				b.setMessage(s);
				b.setTitle("Info");
				b.setPositiveButton("sure", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				b.create().show();
			}
			if (result.equals("Succeed")) {
				AlertDialog.Builder b = new AlertDialog.Builder(NewUser.this);
				String s = "Enroll Succeed!";
				b.setMessage(s);
				b.setTitle("Info");
				b.setPositiveButton("sure", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						NewUser.this.finish();
					}
				});
				b.create().show();
				NewUser.this.finish();
			}

		}
	}
}
