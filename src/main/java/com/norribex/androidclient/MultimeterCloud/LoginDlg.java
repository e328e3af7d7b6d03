/*
 * Shows the login screen and returns the user's choice to the activity that started it, as an int
 * "USERACTION" extra on a RESULT_OK intent: 2 for cloud login, 3 for local use, 4 for Back. A
 * cloud login first checks that both fields are non-empty. It then copies the credentials into the
 * shared Splash.ul_user and saves or removes them in the private "CookieUser" preferences,
 * depending on the remember checkbox. Those saved values refill the fields and the checkbox on the
 * next launch. Long-pressing the face image lets the user type an address into the static
 * networkUrl, and Back clears it again.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class LoginDlg extends Activity {
	private Button btn_enroll;
	private Button btn_login;
	private Button btn_local;
	private EditText et_account;
	private EditText et_password;
	private TextView tv_forgetPwd;
	private ImageView faceImage;
	private CheckBox cb_remenber;
	private Resources res_string;
	/**
	 * Implicit intent action for the enroll button, so the system starts whichever activity
	 * declares this action.
	 */
	private static final String STRNEWUSERINTENT = "com.norribex.androidclient.MultimeterCloud.NewUser";
	
	/**
	 * Static, so it outlives this activity and other classes can read it; it is set only by the
	 * long-press dialog and reset to "" on Back.
	 */
	public static String networkUrl = "";

	/**
	 * Opaque ARGB colour that restores the forgot-password link colour after it flashes blue.
	 */
	protected static final int greencolor = 0xff017349;

	private CharSequence cs_accountvalue = null;
	private CharSequence cs_passwordvalue = null;
	
	/**
	 * Name of the private preferences file that holds the remembered "UserName" and "Password"
	 * keys.
	 */
	public static String COOKIEUSER = "CookieUser";
	SharedPreferences settings;
	String User_Name = null;
	String User_Password =null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fetched before super.onCreate, but it is used only later by OnLogin for the toast texts.
		res_string = this.getResources(); // for string resource

		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.logindlg);

		/* find the button from xml */
		btn_enroll = (Button) this.findViewById(R.id.login_btn_enroll);
		btn_login = (Button) this.findViewById(R.id.login_btn_login);
		btn_local = (Button) this.findViewById(R.id.login_btn_local);

		/* add listener to the button */
		btn_enroll.setOnClickListener(new OnEnroll());
		btn_login.setOnClickListener(new OnLogin());
		btn_local.setOnClickListener(new OnLocal());

		/* edit box from xml */
		et_account = (EditText) this.findViewById(R.id.login_edit_account);
		et_password = (EditText) this.findViewById(R.id.login_edit_pwd);
		
		/* Forget password */
		tv_forgetPwd = (TextView) this.findViewById(R.id.tx_ForgetPwd);
		
		faceImage = (ImageView) this.findViewById(R.id.faceImg);
		
		faceImage.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				// The builder is created fresh on every long press, so each press shows a new,
				// empty address dialog.
				AlertDialog.Builder aDialog = new AlertDialog.Builder(LoginDlg.this);
				aDialog.setTitle("Please input the address!");
				
				final LayoutInflater inflater = getLayoutInflater(); 
				View view = inflater.inflate(R.layout.urlallot, (ViewGroup)findViewById(R.id.dialog));
				final EditText et_url=(EditText)view.findViewById(R.id.editText_url);
				aDialog.setView(view);
				aDialog.setPositiveButton("Sure", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stores the text exactly as typed, without any check; confirming an empty
						// box sets networkUrl back to "".
						networkUrl = et_url.getText().toString();
						dialog.dismiss();
					}
				});
				
				aDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				aDialog.create().show();
				// Returning false reports the long click as not handled.
				return false;
			}
		});
		
		// Launches FindPassword on ACTION_DOWN, so a single touch opens it even if the finger
		// slides off. Returning true consumes every touch event, so no click handling ever runs on
		// this view.
		tv_forgetPwd.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					tv_forgetPwd.setLinkTextColor(Color.BLUE);
					Intent intent = new Intent();
					intent.setClass(LoginDlg.this, FindPassword.class);
					startActivity(intent);
					tv_forgetPwd.setLinkTextColor(greencolor);
				}
				if (event.getAction()==MotionEvent.ACTION_UP) {
					tv_forgetPwd.setLinkTextColor(Color.BLUE);
				}
				tv_forgetPwd.invalidate();
				return true;
			}
		});
		
		cb_remenber = (CheckBox)this.findViewById(R.id.login_cb_savepwd);
		// Both reads default to "", so when nothing is saved the fields come up empty and the
		// checkbox is cleared below.
		settings = getSharedPreferences(COOKIEUSER,MODE_PRIVATE);
    	User_Name = settings.getString("UserName", "");
    	User_Password = settings.getString("Password", "");
    	
    	et_account.setText(User_Name);
    	et_password.setText(User_Password);
    	
        if(User_Name!=null && !User_Name.equals("")){
          cb_remenber.setChecked(true);
        }else{
          cb_remenber.setChecked(false);
        }
        // Clear the remembered password when the account is changed.
    	et_account.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Compares against the name loaded at startup whenever the account field loses
				// focus. For example, with "abc" saved, editing it to "abcd" and leaving the field
				// wipes the password and unticks remember. Typing "abc" back later does not
				// restore the password.
				if(!hasFocus){
					if(!et_account.getText().toString().equals(User_Name)){
						et_password.setText("");
						cb_remenber.setChecked(false);
					}
				}
			}
		});
	}

	/**
	 * Back without auto-repeat reports code 4 through onUseraction, which already calls finish.
	 * The key is then still passed to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onUseraction(4);
			networkUrl = "";
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/*****************************************************************************************************************/
	// USER ACTION example(2:login_cloud, 3:login_local, 4:back)
	/*****************************************************************************************************************/
	void onUseraction(int actioncode) {
		// create new Intent
		Intent userintent = new Intent();
		// Wraps the action code in a bundle under "USERACTION" and sets it as the result. The
		// finish that follows is what delivers the result to the caller.
		Bundle userbundle = new Bundle();
		userbundle.putInt("USERACTION", actioncode);
		userintent.putExtras(userbundle);
		setResult(RESULT_OK, userintent); // use setResult to return to splash.
		this.finish();
	}

	/*****************************************************************************************************************/
	// USER ACTION --- BUTTON LISTENER
	/*****************************************************************************************************************/
	class OnEnroll implements OnClickListener {
		/**
		 * Opens registration over this screen without finishing it, so returning from it lands
		 * back on the login screen.
		 */
		public void onClick(View v) {
			startActivity(new Intent(STRNEWUSERINTENT));
		}
	}

	class OnLogin implements OnClickListener {
		public void onClick(View v) {
			// getText returns the live field contents; each check below converts them with
			// toString at click time.
			cs_accountvalue = et_account.getText();
			cs_passwordvalue = et_password.getText();
			Log.e("login", "account" + cs_accountvalue);
			// Validation stops at the first empty field, so an empty account shows only the
			// account toast, even when the password is empty too.
			if (cs_accountvalue.toString().equals("")) {
				Log.e("login", "on accout toast");
				Toast.makeText(LoginDlg.this,
						res_string.getString(R.string.useracnull),
						Toast.LENGTH_LONG).show();
			} else if (cs_passwordvalue.toString().equals("")) {
				Toast.makeText(LoginDlg.this,
						res_string.getString(R.string.userpswnull),
						Toast.LENGTH_LONG).show();
			} else {

				// The credentials are written to the shared user object before the result is sent,
				// so they are already in place when the caller resumes.
				Splash.ul_user.setUserName(cs_accountvalue.toString());
				Splash.ul_user.setPassword(cs_passwordvalue.toString());
				// commit writes synchronously. With remember ticked, both keys are saved;
				// otherwise both are removed, so the next launch starts with empty fields.
				Editor edit = settings.edit();
				if(cb_remenber.isChecked()){
					edit.putString("UserName", cs_accountvalue.toString());
					edit.putString("Password", cs_passwordvalue.toString());
					edit.commit();
				}else{
					edit.remove("UserName");
					edit.remove("Password");
					edit.commit();
				}
				
				// Code 2 is sent only after validation passes and the credentials have been
				// stored.
				onUseraction(2);
			}

		}
	}

	class OnLocal implements OnClickListener {
		public void onClick(View v) {
			// Local mode returns code 3 without reading or validating the fields.
			onUseraction(3);
		}
	}
}
