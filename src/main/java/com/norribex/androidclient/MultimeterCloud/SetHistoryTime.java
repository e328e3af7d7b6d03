/*
 * Lets the user pick a start and end day for a history query, counts the matching records on a
 * background thread, and then opens LoadingWebData with that count. Touching either date field
 * opens a DatePickerDialog that writes a month/day/year string ending in 00:00:00 or 23:59:59.
 * formatdate turns that string into yyyy-MM-dd HH:mm:ss for the query and for the extras passed
 * on. The OK button starts myThread, which sets gnum and RequestType and posts HANDLER_TEST to h
 * on the main thread. The shared flag, cleared by the back key or the dialog's Cancel button,
 * stops that message from being posted.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.norribex.androidclient.Impl.MultiMeterImpl;
import com.norribex.androidclient.Impl.WaveFormImpl;
import com.norribex.androidclient.Interface.MultiMeterInterface;
import com.norribex.androidclient.Interface.WaveFormInterface;
import com.norribex.androidclient.entity.UpMultimeterDatas;
import com.norribex.androidclient.entity.WaveInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetHistoryTime extends Activity {
	
	/**
	 * Message code myThread posts to h once gnum holds the record count.
	 */
	final static int HANDLER_TEST = 1;
	
	EditText starttime;		//开始时间
	EditText endtime;		//结束时间
	DatePicker datepicker;	//日历定义
	Button setok;
	Button setcancel;
	Calendar c;
	String timeerr = "";		//错误变量
	String NoData = "";
	String RequestLogNum = "";	//请求记录数量提示
	
	ProgressDialog pDialog = null;
	
	/**
	 * Pattern that formatdate parses the field text with; it has to match the text the date
	 * dialogs write, or formatdate returns an empty string.
	 */
	String formatnowtime = "";
	String webflagisbad = "";

	String metertype = "";	//仪表类型
	String RequestType ="";
	
	 RadioButton chickMeterButton;
	 RadioButton chickOSCButton;
	 RadioGroup raGroup1;
	 
	 
		String threadname = "";
		/**
		 * Record count from the last query: 0 shows NoData, -1 shows webflagisbad, and any other
		 * value is passed on to LoadingWebData as getmaxgraph.
		 */
		int gnum = 0;
		/**
		 * Checked by myThread just before posting, so a query that ends after the back key or
		 * Cancel opens nothing.
		 */
		boolean flag =true;
		
		/**
		 * Created on the main thread, so handleMessage runs there and can touch pDialog and the
		 * views.
		 */
		Handler h =new Handler(){
			public void  handleMessage(Message msg){
				switch(msg.what){
				case HANDLER_TEST:
					pDialog.cancel();
					if(gnum == 0){
						Toast.makeText(SetHistoryTime.this,NoData, Toast.LENGTH_SHORT).show();
					}else if(gnum == -1)
					{
						Toast.makeText(SetHistoryTime.this,webflagisbad, Toast.LENGTH_SHORT).show();
					}else{
					  Intent intent=new Intent();
	                  intent.setClass(SetHistoryTime.this, LoadingWebData.class);
	                  Bundle bundle = new Bundle();
	                  bundle.putInt("getmaxgraph", gnum);
	                  bundle.putString("MeterType", metertype);
	                  bundle.putString("RequestType", RequestType);
	                  bundle.putString("StartTime", formatdate(starttime.getText().toString()));
	                  bundle.putString("EndTime", formatdate(endtime.getText().toString()));
	                  intent.putExtras(bundle);
	                  startActivity(intent);
					}
				}
			}
		};
		
	
    //查询记录数量
    class myThread extends Thread{
    	@Override
    	public void run() {
    		Message msg = new Message();
			// Shared field; a myThread started later overwrites it, so only the thread that wrote
			// it last passes the name check below and posts.
			threadname = Thread.currentThread().getName();
			// The OSC choice is only visible for DT-99S meters; otherwise the radio group is
			// hidden and the multimeter branch runs unless the OSC button is checked in the
			// layout.
			if(chickOSCButton.isChecked()){
				//获取log数量
				WaveFormInterface waveInterface = new WaveFormImpl();
				WaveInfo wavinfo = new WaveInfo();
				wavinfo.setUserName(Splash.ul_user.getUserName());
				wavinfo.setWaveStartTime(formatdate(starttime.getText().toString()));
				wavinfo.setWaveEndTime(formatdate(endtime.getText().toString()));
				gnum = waveInterface.queryWaveInfoSize("PLD_OSCILLOMETER_0202", wavinfo);
				RequestType = "OSC";
			}
			else
			{
				//获取log数量
				MultiMeterInterface MultiInterface = new MultiMeterImpl();
				UpMultimeterDatas upmul = new UpMultimeterDatas();
				upmul.setUserName(Splash.ul_user.getUserName());
				upmul.setStartTime(formatdate(starttime.getText().toString()));
				upmul.setEndTime(formatdate(endtime.getText().toString()));
				upmul.setMeterType(metertype);
				gnum = MultiInterface.queryMultiMeterSize("PLD_MultiMETER_0202", upmul);
				RequestType = "Meter";
			   }
			//启动读取数据
			if(flag && threadname.equals(Thread.currentThread().getName())){
				msg.what = HANDLER_TEST;
				h.sendMessage(msg);
	    	}
    	}
    }

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sethistorytime);
		c = Calendar.getInstance();
		starttime = (EditText) findViewById(R.id.newuser_edit_confpwd);
		endtime = (EditText) findViewById(R.id.newuser_edit_email);
		datepicker = (DatePicker) findViewById(R.id.datePicker1);
		setok = (Button)findViewById(R.id.buttonsetok);
		setcancel = (Button)findViewById(R.id.buttonsetcancel);
		timeerr = getResources().getString(R.string.ErrTime);
		NoData = getResources().getString(R.string.TimeRangeNoData);
		// TYPE_NULL keeps the soft keyboard closed, so the fields are only filled through the date
		// dialogs.
		starttime.setInputType(InputType.TYPE_NULL);
		endtime.setInputType(InputType.TYPE_NULL);
		
		RequestLogNum = getResources().getString(R.string.RequestLogNum);
		
		formatnowtime = getResources().getString(R.string.formattime);
		webflagisbad = getResources().getString(R.string.webflagisbad);
		
		chickMeterButton = (RadioButton) findViewById(R.id.chickMeterButton);
		chickOSCButton = (RadioButton) findViewById(R.id.chickOSCButton);
		raGroup1 =(RadioGroup) findViewById(R.id.radioGroup1);
		raGroup1.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
			
		});

		Bundle bundle = getIntent().getExtras();
		// The launching intent has to carry extras with a MeterType string, because metertype is
		// dereferenced right below.
		metertype = bundle.getString("MeterType");
		
		LinearLayout Radilinelayout= (LinearLayout)findViewById(R.id.chickRadilinelayout);
		if(metertype.equals("DT-99S")){
			Radilinelayout.setVisibility(View.VISIBLE);
		}else{
			Radilinelayout.setVisibility(View.GONE);
		}
		
		 //去除光标
		//RGB数字 134 137 139
		int xz=Color.rgb(134, 137, 139);	
		starttime.setCursorVisible(false);
		starttime.setTextColor(xz);
		endtime.setCursorVisible(false);
		endtime.setTextColor(xz);
		
		// 日历
		datepicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
        new DatePicker.OnDateChangedListener() 
        {
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				c.set(year,monthOfYear,dayOfMonth);
			}
        });
		starttime.setOnTouchListener(new android.view.View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// The dialog opens on ACTION_DOWN; returning false lets the touch continue to
					// the EditText.
					new DatePickerDialog(SetHistoryTime.this,
							new DatePickerDialog.OnDateSetListener(){
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									String mouth;
									String day;
									// monthOfYear is zero-based, so values below 9 are months 1 to
									// 9 and get a leading zero: 8 gives "09", while 9 gives "10".
									if(monthOfYear < 9){
										mouth = "0"+(monthOfYear +1);
									}else{
										mouth = String.valueOf(monthOfYear + 1);
									}
									if(dayOfMonth <10){
										day = "0"+dayOfMonth;
									}else{
										day = String.valueOf(dayOfMonth);
									}
									starttime.setText(mouth + "/" + day + "/" + year + " " + "00:00:00");
								}
							},
							c.get(Calendar.YEAR),
							c.get(Calendar.MONTH),
							c.get(Calendar.DAY_OF_MONTH)).show();
				}
				return false;
			}
		});
		
		endtime.setOnTouchListener(new android.view.View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					new DatePickerDialog(SetHistoryTime.this,
							new DatePickerDialog.OnDateSetListener(){
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									String mouth;
									String day;
									if(monthOfYear < 9){
										mouth = "0"+(monthOfYear +1);
									}else{
										mouth = String.valueOf(monthOfYear + 1);
									}
									if(dayOfMonth <10){
										day = "0"+dayOfMonth;
									}else{
										day = String.valueOf(dayOfMonth);
									}
									// The end time is 23:59:59 so the whole end day falls inside
									// the range.
									endtime.setText(mouth + "/" + day + "/" + year + " " + "23:59:59");
								}
							},
							c.get(Calendar.YEAR),
							c.get(Calendar.MONTH),
							c.get(Calendar.DAY_OF_MONTH)).show();
				}
				return false;
			}
		});
		
		starttime.setOnLongClickListener(new android.view.View.OnLongClickListener(){

			public boolean onLongClick(View v) {
				return false;
			}
		});
		
		endtime.setOnLongClickListener(new android.view.View.OnLongClickListener(){

			public boolean onLongClick(View v) {
				return false;
			}
		});
		
	    //注册按钮事件
        setok.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
        		// Only checks that both fields are filled; the order of start and end is not
        		// checked.
        		if(starttime.getText().toString().equals("") || endtime.getText().toString().equals("")){
        			Toast.makeText(SetHistoryTime.this, timeerr, Toast.LENGTH_SHORT).show();
        		}else{
        			// h can only run after this click handler returns, because both use the main
        			// thread, so pDialog is already assigned when the handler cancels it.
        			new myThread().start();
        			flag = true;
        			pDialog=new ProgressDialog(SetHistoryTime.this); 
        			isloadingwebdata(RequestLogNum);
        		}
        	}
        });
        
        setcancel.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
    	       SetHistoryTime.this.finish();
			}
		});	
    }
	
	   /**
	    * Parses text with the resource pattern and rewrites it as yyyy-MM-dd HH:mm:ss; on a
	    * ParseException the stack trace is printed and "" is returned.
	    */
	   String formatdate(String time){
		    String formattime = "";
		    SimpleDateFormat sdf = new SimpleDateFormat(formatnowtime);;
			SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = null;
			try {
				date = sdf.parse(time);
				formattime = sdfOut.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		   return formattime;
		}
	
	
		/**
		 * Clears flag so that a count query still running does not open LoadingWebData after this
		 * screen finishes.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK &&event.getRepeatCount() == 0) {
				flag =false;
				finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		
		void isloadingwebdata(String message){
			pDialog.setMessage(message);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setIcon(R.drawable.icon);
			pDialog.setTitle("Info");
            pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			// Only this button clears flag; closing the dialog with the back key leaves flag set,
			// and the result still arrives.
			pDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
		 		public void onClick(DialogInterface dialog, int which) { 
		            	dialog.cancel(); 
		            	flag =false; 
		          }
		    }); 
			pDialog.show();
		}
}
