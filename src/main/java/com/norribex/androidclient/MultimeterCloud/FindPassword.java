/*
 * Screen where the user enters an account to recover a password through
 * UserManagerImpl.userCheckedByName. Next with an empty account shows a prompt. Otherwise
 * OnActionRecover shows a spinner dialog and starts a ticker thread that posts NEXT each second
 * while sending is true. It also runs pwdRecoverTask in the background. Its onPostExecute posts
 * STOP, which closes the dialog and clears sending to end the ticker. It then shows a failure
 * dialog, or a success dialog that closes the screen.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.norribex.androidclient.Impl.UserManagerImpl;

public class FindPassword extends Activity {
	Button btnNext;
	EditText et_account;
	String accountValue;
	ProgressDialog pDialog;
	boolean b = true;
	UserManagerImpl usermanager = new UserManagerImpl();
	/**
	 * Progress value; the ticker thread writes it and the handler reads it on the main thread.
	 */
	int iCount = 0;
	/**
	 * Set to 1 by the dialog's Cancel button; nothing here sets it back to 0.
	 */
	int eventFlag = 0;
	private static String PLD_USER_0103 = "PLD_USER_0103";
	private static String PLD_USER_0102 = "PLD_USER_0102";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgetpassword);
		
		btnNext = (Button) findViewById(R.id.findPwd_btn_next);
		et_account = (EditText) findViewById(R.id.findPwd_edit_userAccount);
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				accountValue = et_account.getText().toString();
				try {
					if (accountValue == null || accountValue.equals("")) {
						DialogShow(R.string.strFindpwdAccount);
					}else{
						OnActionRecover();
					}
				} catch (Exception e) {
					DialogShow(R.string.Networkfault);
					e.printStackTrace();
				}

			}
		});
	}

	protected static final int NEXT = 0x10003;
	protected static final int STOP = 0x10002;
	/**
	 * Volatile so the ticker thread sees the false written on the main thread by STOP.
	 */
	private volatile boolean sending;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEXT:
				// The NEXT message only pushes the latest tick value into the dialog.
				if (!Thread.currentThread().isInterrupted()) {
					pDialog.setProgress(iCount);
				}
				break;
			case STOP:
				pDialog.cancel();
				sending = false;
				break;
			}
		}
	};
	public void DialogShow(int msg){
		AlertDialog.Builder dialog = new AlertDialog.Builder(FindPassword.this);
		 dialog.setMessage(msg);
		 dialog.setTitle("Info");
		 dialog.setPositiveButton("sure",new DialogInterface.OnClickListener()
		 {
		  @Override
		  public void onClick(DialogInterface dialog, int which)
		  {
		   dialog.dismiss();
		  }
		 });
		 dialog.create().show();
	}
	protected void OnActionRecover() {
		pDialog = new ProgressDialog(FindPassword.this);
		pDialog.setMessage("Sending…………");
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setIcon(R.drawable.icon);
		pDialog.setTitle("Info");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				eventFlag = 1;
				dialog.cancel();
			}
		});
		// The progress ticks end with STOP.
		sending = true;
		Thread progressThread = new Thread(new Runnable() {
			public void run() {
				// The loop ends only when sending is false; a tick already sleeping can still post
				// one NEXT after STOP.
				for (int i = 0; sending; i++) {
					try {
						// Grows by 5 each second: 5, 10, 15 and so on.
						iCount = (i + 1) * (5);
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
		new pwdRecoverTask().execute();
	}

	class pwdRecoverTask extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... params) {
			String returnValue;
			int num = usermanager.userCheckedByName(PLD_USER_0103,et_account.getText().toString());
			// The flag is read only after the request returns, so Cancel pressed during it gives
			// "returnEvent" and no result dialog.
			if (eventFlag != 1) {
				// Only a return of exactly 1 counts as success; any other number is a failure.
				if (num == 1) {
					returnValue = "Succeed";
				} else {
					returnValue = "Failed";
				}

			} else {
				returnValue = "returnEvent";
			}
			return returnValue;
		}

		protected void onPostExecute(String result) {
			Message msg = new Message();
			msg.what = STOP;
			// STOP is posted before the result dialog so the spinner is closed and the ticker is
			// stopped.
			mHandler.sendMessage(msg);
			if (result.equals("Failed")) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(FindPassword.this);
				dialog.setMessage("send Failed!");
				dialog.setTitle("Info");
				dialog.setPositiveButton("sure",new DialogInterface.OnClickListener()
				{
				 @Override
				 public void onClick(DialogInterface dialog, int which)
				 {
				  dialog.dismiss();
				 }
				});
				dialog.create().show();
			}
			if (result.equals("Succeed")) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(FindPassword.this);
				dialog.setMessage(R.string.pwdFindSuccess);
				dialog.setTitle("Info");
				dialog.setPositiveButton("sure",new DialogInterface.OnClickListener()
				{
				 @Override
				 public void onClick(DialogInterface dialog, int which)
				 {
				  dialog.dismiss();
				  // Only the success dialog closes the screen; after a failure the user can try
				  // again.
				  FindPassword.this.finish();
				 }
				});
				dialog.create().show();
			}
			
		}
	}

}
