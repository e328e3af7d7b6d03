/*
 * A meter screen for a Bluetooth multimeter, built on the inherited BlueToothCommunicate activity.
 * DT99SReadTask runs a read loop that turns incoming bytes into a hex string, cuts frames out of
 * it by their header and length, and hands each frame to a ReleasePacketTask. That task parses the
 * frame with DT99Sprotocal, stores samples through DT99sMeterHandleCuver, and then fills the panel
 * or opens a graph screen. CheckReaingTask watches the loop and resets Bluetooth when no bytes
 * arrive for five seconds. Threads coordinate through shared boolean flags, and the progress
 * dialog is shown and dismissed only through myHandler messages.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.androidclient.DrawCurver.Multimeter;
import com.norribex.androidclient.thread.ConnectionThread;
import com.norribex.metercommunicate.BlueToothCommunicate;
import com.norribex.meterprotocal.DT99Sprotocal;

import java.io.IOException;
import java.text.ParseException;

public class DT99Smeter extends BlueToothCommunicate {

	/**
	 * Count of search animation images, and also the message code that hides them all in
	 * searchimgHandler.
	 */
	private static final int SEARCHIMGNUM = 20;
	/**
	 * Static handler, rebuilt by each onCreate. Code 1 shows the progress dialog, 2 dismisses it,
	 * and 3 dismisses it, refreshes the graph and may open the real-time curve screen.
	 */
	public static Handler myHandler;
	/**
	 * Size of the socket read buffer, so one read can add up to 2000 hex characters to the pending
	 * string.
	 */
	private static final int packetlen = 1000;
	private static int recordnum;
	/**
	 * True while the user has pressed Start. ReleasePacketTask passes it to readdata and uses it
	 * to count recorded samples.
	 */
	private static boolean flag_run = false;
	/**
	 * Cleared when the user cancels the progress dialog. It is static so that code outside this
	 * activity can read it.
	 */
	public static boolean loadlogdata = true;
	
	//通信协议解析
 	private DT99Sprotocal dt99sprotocal;
 	/**
 	 * Keeps the search animation thread looping; clearing it makes the thread hide every image and
 	 * end.
 	 */
 	private boolean flag_search;
 	private String rtstrfun;
 	//DB
	DT99sMeterHandleCuver dt99shandecuver=new DT99sMeterHandleCuver();
	ProgressDialog pDialog = null;
	String ProcessData = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dt99smeter);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //禁止锁屏
		res_string = getResources();
		
		
		// These flags are not declared in this class, so they are inherited; they are set fresh
		// because earlier screens may have left them changed.
		ConnectionThread.flag=0;
		flag_bluetask=true;
		flag_searchtask=true;
		flag_issocketconn=false;
		// A new instance is needed each time because an AsyncTask can be executed only once.
		readtask = new DT99SReadTask();
		
		//dt-99s meter
		metername="DT-99S";
		metername1="EX845";
		metername2="DT-9989";
	    metername3="DT-9979";
		
		txt_datavalue=(TextView)findViewById(R.id.dt99sdatavalue);
		txt_signfun=(TextView)findViewById(R.id.dt99sfun);
		txt_signauto=(TextView)findViewById(R.id.dt99sauto);
		txt_signmaxmin=(TextView)findViewById(R.id.dt99smaxmin);
		txt_signpeak=(TextView)findViewById(R.id.dt99speak);
		txt_signhold=(TextView)findViewById(R.id.dt99shold);
		txt_signunit=(TextView)findViewById(R.id.dt99sunit);
		txt_signmaximum=(TextView)findViewById(R.id.dt99smaximum);
		txt_signminimum=(TextView)findViewById(R.id.dt99sminimum);
		txt_signaverage=(TextView)findViewById(R.id.dt99saverage);
		txt_maxvalue=(TextView)findViewById(R.id.dt99smaxvalue);
		txt_minvalue=(TextView)findViewById(R.id.dt99sminvalue);
		txt_avgvalue=(TextView)findViewById(R.id.dt99savgvalue);
		txt_maxunit=(TextView)findViewById(R.id.dt99smaxunit);
		txt_minunit=(TextView)findViewById(R.id.dt99sminunit);
		txt_avgunit=(TextView)findViewById(R.id.dt99savgunit);
		txt_maxtime=(TextView)findViewById(R.id.dt99smaxtime);
		txt_mintime=(TextView)findViewById(R.id.dt99smintime);
		txt_avgtime=(TextView)findViewById(R.id.dt99savgtime);
		txt_startrectime=(TextView)findViewById(R.id.dt99sstarttime);
		txt_signrel=(TextView)findViewById(R.id.dt99srel);
		txt_signref=(TextView)findViewById(R.id.dt99sref);
		txt_refvalue=(TextView)findViewById(R.id.dt99srefvalue);
		txt_relvalue=(TextView)findViewById(R.id.dt99srelvalue);
		txt_refunit=(TextView)findViewById(R.id.dt99srefunit);
		txt_relunit=(TextView)findViewById(R.id.dt99srelunit);
		txt_acvalue=(TextView)findViewById(R.id.dt99sacvalue);
		txt_acunit=(TextView)findViewById(R.id.dt99sacunit);
		txt_acdcsign=(TextView)findViewById(R.id.dt99sacdc);
		txt_dbvalue=(TextView)findViewById(R.id.dt99sdbvalue);
		txt_dbunit=(TextView)findViewById(R.id.dt99sdbunit);
		txt_hzvalue=(TextView)findViewById(R.id.dt99shzvalue);
		txt_hzunit=(TextView)findViewById(R.id.dt99shzunit);
		txt_record=(TextView)findViewById(R.id.recordtxt);
		
		btn_startno=(Button)findViewById(R.id.startbtnno);
		btn_start=(Button)findViewById(R.id.startbtn);
		btn_stop=(Button)findViewById(R.id.stopbtn);
	    // The panel must be cleared after every view is looked up, since InitalPanel touches all
	    // of them.
	    InitalPanel();
	    btn_start.setOnClickListener(new OnStart());
	    btn_stop.setOnClickListener(new OnStop());
		//search image
		int[] searchid={R.id.searchimg1,R.id.searchimg2,R.id.searchimg3,
						R.id.searchimg4,R.id.searchimg5,R.id.searchimg6,
						R.id.searchimg7,R.id.searchimg8,R.id.searchimg9,
						R.id.searchimg10,R.id.searchimg11,R.id.searchimg12,
						R.id.searchimg13,R.id.searchimg14,R.id.searchimg15,
						R.id.searchimg16,R.id.searchimg17,R.id.searchimg18,
						R.id.searchimg19,R.id.searchimg20};
		// Every search image starts hidden; the animation thread reveals one at a time.
		for(int i=0;i<SEARCHIMGNUM;i++){
			searchimg[i]=(ImageView)findViewById(searchid[i]);
			searchimg[i].setVisibility(View.INVISIBLE);
		}
		handimg=(ImageView)findViewById(R.id.handinhand);
		// Starts the search animation and shows only the disabled start button until a frame
		// arrives.
		searchpanel();
		
		ProcessData= getResources().getString(R.string.ProcessData);
		// Clears the shared chart series so points from a previous session do not show on the
		// graph.
		Multimeter.series.clear();
		dt99shandecuver.InitializationDB(getApplicationContext());
		// One dialog is created here and reused for every loading message.
		pDialog = new ProgressDialog(DT99Smeter.this);
		// Assigned here on the UI thread, so messages sent by the read and release tasks are
		// handled on the UI thread.
		myHandler = new Handler() {
			@Override               // 接收
			public void handleMessage(Message msg) {
				Log.e("==============>", "接收值测试"+msg.what);
				switch (msg.what) {
				case 1:
					isloadingwebdata(ProcessData);
					break;
				case 2:
					if (pDialog.isShowing()) {
						pDialog.cancel();
					}
					break;
				case 3:
					if (pDialog.isShowing()) {
						pDialog.cancel();
					} //取消对话框
					Log.e("==============>", "曲线图");
					sendBroadcast(intentUpdateGraph);
					// The curve screen is opened only when it is not already marked as loading, so
					// repeated code-3 messages do not stack copies of it.
					if(!ReadTimeCurver.isloading){
						Intent intent = new Intent();
						intent.setClass(DT99Smeter.this, ReadTimeCurver.class);
						startActivity(intent);
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		
	}

	
	
	
	//search image
	private int shownum =0;
	private ImageView [] searchimg=new ImageView[SEARCHIMGNUM];
	/**
	 * Runs until flag_search is cleared and posts a frame index every 150 ms.
	 */
	private void searchimgThread(){
		Thread searchimgthread=new Thread(new Runnable() {
			@Override
			public void run() {
				flag_search=true;
				while(flag_search) {
					try {
						Message msg=new Message();
						// shownum runs from 0 through SEARCHIMGNUM inclusive. For example, after
						// 19 comes 20, which hides all images, and then 0. One full cycle is 21
						// messages, about 3.15 s.
						msg.what=shownum;
						searchimgHandler.sendMessage(msg);
						if(shownum==SEARCHIMGNUM)
							shownum=0;
						else
							shownum++;
						Thread.sleep(150);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// After the loop ends this posts the hide-all code, so no image stays lit.
				if(!flag_search){
					Message msg=new Message();
					msg.what=SEARCHIMGNUM;
					searchimgHandler.sendMessage(msg);
				}
			}
		});
		searchimgthread.start();
	}
	/**
	 * Created when the activity is constructed, so it runs on the main thread and may touch the
	 * views.
	 */
	private Handler searchimgHandler=new Handler(){
		public void handleMessage(Message msg) {
			// A code of SEARCHIMGNUM or more is the blank step or the final stop.
			if(msg.what>=SEARCHIMGNUM){
				for(int i=0;i<SEARCHIMGNUM;i++){
					searchimg[i].setVisibility(View.INVISIBLE);
				}
				//when stop  search ,show handinhand animation.
				if(flag_issocketconn){
					// The hand image and tip replace the animation only once a socket is
					// connected.
					handimg.setVisibility(View.VISIBLE);
					txt_record.setText(res_string.getString(R.string.handindhandtip));
				}
			}else{
				for(int i=0;i<SEARCHIMGNUM;i++){
					searchimg[i].setVisibility(View.INVISIBLE);
				}
				searchimg[msg.what].setVisibility(View.VISIBLE);
			} 
		}
	};
	/**===================================curve=======================================*/
	boolean flag_bPause=false;
	/**
	 * The read loop sets these pause and dot flags from f8f8f8f8, a08 and a09 markers near the
	 * front of the buffer.
	 */
	boolean flag_bDot = false;
	/**
	 * True between the log header frame (a0a8) and the last log data packet; while it is set, the
	 * read loop does no header resync.
	 */
	boolean flag_bLoging=false;
	/**
	 * True while the loop waits for a log packet's 5-byte header; it is cleared once a matching
	 * header is read and set again after each data packet.
	 */
	boolean flag_bStartLog=false;
	byte measuretype = 0;
	/**
	 * Measurement kinds 1 to 10 and file kinds 11 to 14 have distinct values, and both are passed
	 * together to DT99Sprotocal.
	 */
	final static byte MEASURE_CURRENT=1;
	final static byte MEASURE_MAXMIN=2;
	final static byte MEASURE_REL=3;
	final static byte MEASURE_PEAK=4;
	final static byte MEASURE_DCAC=5;
	final static byte MEASURE_ACDB=6;
	final static byte MEASURE_HZ=7;
	final static byte MEASURE_OSC=8;
	final static byte MEASURE_LOGMSG=9;
	final static byte MEASURE_LOGDATA=10;
	byte filetype=0;
	/**
	 * A frame whose header has 8 as its second-byte high digit is FILE_RT; one with 9 is
	 * FILE_LOGSIG.
	 */
	final static byte FILE_OSC=11;
	final static byte FILE_LOGSIG=12;
	final static byte FILE_RT=13;
	final static byte FILE_LOG=14;
	String logstarttime="";
	String logstrfun="";
	/**
	 * Taken from byte 2 of each log packet header. A log packet is accepted once the buffer holds
	 * m_singleNum * 16 + 6 hex characters, so 10 values need 166.
	 */
	int m_singleNum;//记录数据单包数据个数
	int logsamprate=0;
	int logrectime=0;
	int logdatanum=0;
	/**
	 * Set on the UI thread when the log message frame is released. Until then it is 0 and the read
	 * loop does not look for log packet headers.
	 */
	int logpacketnum=0;
	Intent intentUpdateGraph=new Intent("UpdataGraph");  //通知曲线图更新
    /**
     * Static, so only the first oscilloscope frame since the class was loaded opens the
     * oscilloscope screen; later frames only broadcast an update.
     */
    public static boolean firstOSC=true;
    /**
     * Set after the first oscilloscope frame is shown, and makes the OSCGraph menu item appear.
     */
    boolean OSCisloading=false;
    
		/** 
		 * 菜单 
		 */  
		@Override  
		public boolean onPrepareOptionsMenu(Menu menu) {  
			// 先清除旧菜单  
			menu.clear();  
			// 添加菜单按钮  
			menu.add(0, 2, 5, "Graph").setIcon(R.drawable.graphicon);  
			// The menu is rebuilt each time it opens, so OSCGraph shows up once an oscilloscope
			// frame has been handled.
			if(OSCisloading)
				menu.add(0, 3, 5, "OSCGraph").setIcon(R.drawable.graphicon); 
			return super.onPrepareOptionsMenu(menu);  
		}  

		@Override  
		public boolean onOptionsItemSelected(MenuItem item) {  
			Intent intent = new Intent();     
			// Item ids 2 and 3 match the ids given in onPrepareOptionsMenu.
			switch (item.getItemId())   
			{    
			case 2:
				intent.setClass(DT99Smeter.this, ReadTimeCurver.class);    
				startActivity(intent);    
				break;   
			case 3:    
				intent.setClass(DT99Smeter.this, OscilloscopeCurver.class);    
				startActivity(intent);    
				break;   
			}   
			return super.onOptionsItemSelected(item);  
		}
		
		@Override  
		public boolean onKeyDown(int keyCode, KeyEvent event) {  
			// Only the first back press acts, because key repeats are ignored.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
				//退出搜索广播，线程
				flag_search=false;
				// Worker loops are stopped through their flags before the socket is closed, so
				// they end their loops instead of reading a closed stream.
				OnStopBluetask();
				OnStopCheckReadingtask();
				if (btAdapt!=null) {
					new StopBlueTask().execute();
				}
				OnStopSearchtask();
				ConnectionThread.issqlThread=true;
				//关闭socket，注销搜索广播，线程
				try {
					// The search receiver is unregistered only when a socket exists. flag_read is
					// cleared before close so the read loop stops after its current pass.
					if (btSocket!=null) {
						unregisterReceiver(searchDevices);
						//关闭socket
						OnStopRead();
						btSocket.close();
						flag_issocketconn=false;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The finish call lets CheckReaingTask see isFinishing and skip its Bluetooth
				// reset.
				finish();
			}  
			return super.onKeyDown(keyCode, event);  
		}

		@Override
		protected void onDestroy() {
			// The search animation ends with the screen, however the screen is closed.
			flag_search=false;
			super.onDestroy();
		}

		
		
		
	    /**
	     * The waiting state: start and stop are hidden, the placeholder button shows, and the
	     * open-Bluetooth tip is displayed.
	     */
	    private void searchpanel(){
			btn_startno.setVisibility(View.VISIBLE);
			btn_start.setVisibility(View.INVISIBLE);
			btn_stop.setVisibility(View.INVISIBLE);
			handimg.setVisibility(View.INVISIBLE);
			txt_record.setText(res_string.getString(R.string.openbluetip));
			
			searchimgThread();
		}
	    private void OnStopRead(){
	 		flag_read=false;
	 	}
		private void OnStopBluetask(){
			flag_bluetask=false;
			bluestatetask.cancel(false);
		}
		private void OnStopSearchtask(){
			flag_searchtask=false;
		}
		private void OnStopCheckReadingtask(){
			flag_checkreadingtask=false;
		}

		
		/**
		 * Two lowercase hex digits per byte, zero-padded. For example {0x0A, 0xF3} with len 2
		 * gives "0af3".
		 */
		public static String bytesToHexString(byte[] src,int len) {  
			StringBuilder stringBuilder = new StringBuilder("");  
			// Returns null for a null array or a length of zero or below.
			if (src == null || len <= 0) {  
				return null;  
			}  
			//读一个字节，二字节为一个数据
			for (int i = 0; i < len; i++) {  
				int v = src[i] & 0xFF;  
				String hv = Integer.toHexString(v);  
				if (hv.length() < 2) {  
					stringBuilder.append(0);  
				}  
				stringBuilder.append(hv);  
			}  
			return stringBuilder.toString();  
		}
	    /**
	     * Expects an uppercase digit; hexStringToBytes uppercases its input before calling this.
	     */
	    private static byte charToByte(char c) {    
		    return (byte) "0123456789ABCDEF".indexOf(c);    
		} 
	    //十六进制字符串转字节
	    public static int[] hexStringToBytes(String hexString) {    
		    // Returns null for a null or empty string.
		    if (hexString == null || hexString.equals("")) {    
		        return null;    
		    }    
		    hexString = hexString.toUpperCase();    
		    // Each byte takes two characters, so a final odd character is ignored; "a0a9f" gives
		    // two values.
		    int length = hexString.length() / 2;    
		    char[] hexChars = hexString.toCharArray();    
		    byte[] d = new byte[length];    
		    int[] e = new int[length];    
		    for (int i = 0; i < length; i++) {    
		        int pos = i * 2; 
		        // Builds each byte from a high and a low digit. For example "a9" gives 10 << 4 | 9
		        // = 169, and masking with 0xFF keeps the result unsigned in 0..255.
		        d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));    
		        e[i] = d[i] & 0xFF;
		    }    
		    return e;    
		} 
		/**
		 * Clears every reading field, shows Start and leaves recording off.
		 */
		private void InitalPanel(){
			txt_datavalue.setText("");
			txt_signauto.setText("");
			txt_signmaxmin.setText("");
			txt_signpeak.setText("");
			txt_signhold.setText("");
			txt_signunit.setText("");
			txt_record.setText("");
			txt_signmaximum.setText("");
			txt_signminimum.setText("");
			txt_signaverage.setText("");
			txt_maxvalue.setText("");
			txt_minvalue.setText("");
			txt_avgvalue.setText("");
			txt_maxunit.setText("");
			txt_minunit.setText("");
			txt_avgunit.setText("");
			txt_maxtime.setText("");
			txt_mintime.setText("");
			txt_avgtime.setText("");
			txt_startrectime.setText("");
			txt_signrel.setText("");
			txt_signref.setText("");
			txt_refvalue.setText("");
			txt_relvalue.setText("");
			txt_refunit.setText("");
			txt_relunit.setText("");
			txt_acvalue.setText("");
			txt_acunit.setText("");
			txt_acdcsign.setText("");
			txt_dbvalue.setText("");
			txt_dbunit.setText("");
			txt_hzvalue.setText("");
			txt_hzunit.setText("");
			
			rtstrfun="";
			
			btn_start.setVisibility(View.VISIBLE);
			btn_stop.setVisibility(View.INVISIBLE);
			flag_run=false;
		}
		//数据加载进度对话框
		void isloadingwebdata(String message){
			// Reconfigures the shared dialog on each call and swallows any show failure into the
			// log.
			try {
				pDialog.setMessage(message);
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pDialog.setIcon(R.drawable.icon);
				pDialog.setTitle("Info");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				pDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Cancelling the dialog also clears the static loadlogdata flag.
						loadlogdata=false;
					}
				});
				pDialog.show();
			} catch (Exception e) {
				Log.e("==========>", e.getMessage());
			}
		}
		/**
		 * A watchdog started by each read task. While connected, it clears flag_reading, waits 5 s
		 * and stops if the read loop set nothing in that time.
		 */
		public class CheckReaingTask extends AsyncTask<String, Integer, String> {  
			@Override  
			protected String doInBackground(String... arg0) {  
				String str="";
				flag_checkreadingtask=true;
				while (flag_checkreadingtask) {
					if(flag_issocketconn){
						
						// The read loop sets this again whenever a read returns bytes, so staying
						// false means nothing arrived for 5 s.
						flag_reading=false;
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}                    
						//get reading status
						if(!flag_reading){
							// Ending the loop runs onPostExecute on the UI thread with
							// flag_reading still false.
							flag_checkreadingtask=false;
						}

					}else {
						// When no socket is connected it only polls every 3 s and never stops by
						// itself.
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
				}
				return str;
			}    
			@Override  
			protected void onPostExecute(String result) {  
				   
				// Not once Back has closed the screen.
				if (!flag_reading && !isFinishing()) { 
					// Stops the other inherited tasks and the read loop, then closes the socket
					// before Bluetooth is restarted.
					flag_bluetask=false;
					flag_searchtask=false;
					//close the bluetooth socket
					try {
						if(btSocket!=null){
							flag_read=false;
							btSocket.close();
							flag_issocketconn=false;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					//reset bluetooth
					if (btAdapt!=null) {
						// An adapter that is off is enabled and BlueStateTask takes over. An
						// adapter that is on starts discovery and a BlueSearchTask instead.
						if (btAdapt.getState()==BluetoothAdapter.STATE_OFF) {
							//begin bluetooth adaptor open task,find the metter
							btAdapt.enable();
							new BlueStateTask().execute();
							
						} else if (btAdapt.getState()==BluetoothAdapter.STATE_ON) {
							//the bluetooth is on
							btAdapt.getAddress();
							btAdapt.startDiscovery();
							new BlueSearchTask().execute();    
						}
						
						//reflesh the activity
						readtask=new DT99SReadTask();
						
						// A fresh read task is created just above, since the finished one cannot
						// run again. The main readout is then cleared and Start is shown.
						txt_datavalue.setText("");
						txt_signauto.setText("");
						txt_signmaxmin.setText("");
						txt_signpeak.setText("");
						txt_signhold.setText("");
						txt_signfun.setText("");
						txt_signunit.setText("");
						txt_record.setText("");
						
						btn_start.setVisibility(View.VISIBLE);
						btn_stop.setVisibility(View.INVISIBLE);
						flag_run=false;
					}
				}
				
			}    
		}
		//DT-99S read data task
		public class DT99SReadTask extends ReadTask{  
			/**
			 * Reads from the socket until flag_read is cleared, appends the bytes as hex to
			 * strdata and cuts whole frames from its front. Each complete frame is handed to a
			 * ReleasePacketTask. Frame lengths in the code below are counted in hex characters,
			 * twice their byte counts.
			 */
			@Override
			protected String doInBackground(String... params) {
				if(flag_issocketconn)
					flag_search=false;//停止搜索图片
				// Each read task starts its own watchdog, which relies on flag_reading being set
				// below.
				new CheckReaingTask().execute();
				flag_read = true;   
				String strdata="";  
				String temp_str="";
				int bytelen=1;
				boolean flag_release=false;
				int s_Order = 0;
				// Log request command, written after the log message frame and after each log data
				// packet.
				byte[] cmd = new byte[]{-13,1,-12};//F3 01 F4
				
				while(flag_read){ 
					try {   
						// A new buffer each pass; only the first len bytes are converted.
						byte[] temp=new byte[packetlen];
						int len=btSocket.getInputStream().read(temp);
						Log.e("BUFLEN", String.valueOf(len));
						if(len>0)
							flag_reading=true;
						
						// strdata keeps bytes left over from earlier reads, so a frame split
						// across reads is joined.
						strdata +=bytesToHexString(temp, len);
						// Bytes of a frame cut off mid-way (after connecting mid-stream) are
						// dropped up to the next frame header, which is looked for near the front.
						int skip = 0;
						while (!flag_bLoging && skip + 4 <= strdata.length()
								&& !strdata.substring(skip, skip + 4).matches("a0(8[0-6]|9[0-6]|a8)|e0e0|f8f8"))
							skip += 2;
						// Only a header at hex position 6 or later causes a trim, because one at
						// 0, 2 or 4 already passes the index < 5 checks below. For example
						// "123456a080..." becomes "a080...", while "1234a080..." stays as it is.
						// If no header is found, the loop passes the end and nothing is trimmed.
						if (skip >= 5 && skip + 4 <= strdata.length())
							strdata = strdata.substring(skip);
						// A f8f8f8f8 marker anywhere in the buffer sets the pause flag, but it is
						// stripped only when it sits at the very front.
						int index =strdata.indexOf("f8f8f8f8");
						if (index!=-1) {
							index =strdata.indexOf("f8f8f8f8");
							if (index==0) {
								strdata =strdata.substring(index+8);
							}
							flag_bPause=true;
						}else {
							// Without the marker, an a08 header near the front clears both pause
							// and dot.
							index =strdata.indexOf("a08");
							if (index!=-1&&index<5) {
								flag_bPause=false;
								flag_bDot=false;
							}
							
						}
						// The dot flag is set only while paused and only when an a09 header is
						// near the front.
						index =strdata.indexOf("a09");
						if (index!=-1&&flag_bPause) {
							if (index<5) {
								flag_bDot=true;
							}
						}
						// a080 is used when it appears anywhere in the buffer; otherwise a090 is
						// looked for. Each later pair in the chain is chosen the same way.
						if (strdata.indexOf("a080")==-1) {
							index =strdata.indexOf("a090");
						}else {
							index =strdata.indexOf("a080");
						}
						// The header must start within the first five hex characters. The buffer
						// is then cut to start at the header, and if the frame is still short the
						// rest waits for the next read.
						if (index!=-1&&index<5) {
							strdata =strdata.substring(index);
							// A current reading is 40 hex characters, 20 bytes. The remainder
							// stays in strdata for the next frame.
							if (strdata.length()>=40) {
								temp_str=strdata.substring(0, 40);
								flag_release=true;
								strdata =strdata.substring(40);
								bytelen=20;
								measuretype=MEASURE_CURRENT;
								// Checking temp_str for a080 at position 0 separates real-time
								// frames from the a090 logged-single form.
								if (temp_str.indexOf("a080")==0) {
									filetype=FILE_RT;
								}else 
									filetype=FILE_LOGSIG;
							}
						}else
						{
							if (strdata.indexOf("a081")==-1) {
								index =strdata.indexOf("a091");
							}else {
								index =strdata.indexOf("a081");
							}
							if (index!=-1&&index<5) {
								strdata =strdata.substring(index);
								// Max/min frames are 118 hex characters, 59 bytes; REL is 56, PEAK
								// 94, DC/AC 58, AC dB 54 and Hz 28, each split into FILE_RT or
								// FILE_LOGSIG the same way.
								if (strdata.length()>=118) {
									temp_str=strdata.substring(0, 118);
									strdata =strdata.substring(118);
									flag_release=true;
									bytelen=59;
									measuretype=MEASURE_MAXMIN;
									if (temp_str.indexOf("a081")==0) {
										filetype=FILE_RT;
									}else 
										filetype=FILE_LOGSIG;
								}
							}else
							{
								if (strdata.indexOf("a082")==-1) {
									index =strdata.indexOf("a092");
								}else {
									index =strdata.indexOf("a082");
								}
								if (index!=-1&&index<5) {
									strdata =strdata.substring(index);
									if (strdata.length()>=56) {
										temp_str=strdata.substring(0, 56);
										strdata =strdata.substring(56);
										flag_release=true;
										bytelen=28;
										measuretype=MEASURE_REL;
										if (temp_str.indexOf("a082")==0) {
											filetype=FILE_RT;
										}else 
											filetype=FILE_LOGSIG;
									}
								}else
								{
									if (strdata.indexOf("a083")==-1) {
										index =strdata.indexOf("a093");
									}else {
										index =strdata.indexOf("a083");
									}
									if (index!=-1&&index<5) {
										strdata =strdata.substring(index);
										if (strdata.length()>=94) {
											temp_str=strdata.substring(0, 94);
											strdata =strdata.substring(94);
											flag_release=true;
											bytelen=47;
											measuretype=MEASURE_PEAK;
											if (temp_str.indexOf("a083")==0) {
												filetype=FILE_RT;
											}else 
												filetype=FILE_LOGSIG;
										}
									}else
									{
										if (strdata.indexOf("a084")==-1) {
											index =strdata.indexOf("a094");
										}else {
											index =strdata.indexOf("a084");
										}
										if (index!=-1&&index<5) {
											strdata =strdata.substring(index);
											if (strdata.length()>=58) {
												temp_str=strdata.substring(0, 58);
												strdata =strdata.substring(58);
												flag_release=true;
												bytelen=29;
												measuretype=MEASURE_DCAC;
												if (temp_str.indexOf("a084")==0) {
													filetype=FILE_RT;
												}else 
													filetype=FILE_LOGSIG;
											}
										}else
										{
											if (strdata.indexOf("a085")==-1) {
												index =strdata.indexOf("a095");
											}else {
												index =strdata.indexOf("a085");
											}
											if (index!=-1&&index<5) {
												strdata =strdata.substring(index);
												if (strdata.length()>=54) {
													temp_str=strdata.substring(0, 54);
													strdata =strdata.substring(54);
													flag_release=true;
													bytelen=27;
													measuretype=MEASURE_ACDB;
													if (temp_str.indexOf("a085")==0) {
														filetype=FILE_RT;
													}else 
														filetype=FILE_LOGSIG;
												}
											}else
											{
												if (strdata.indexOf("a086")==-1) {
													index =strdata.indexOf("a096");
												}else {
													index =strdata.indexOf("a086");
												}
												if (index!=-1&&index<5) {
													strdata =strdata.substring(index);
													if (strdata.length()>=28) {
														temp_str=strdata.substring(0, 28);
														strdata =strdata.substring(28);
														flag_release=true;
														bytelen=14;
														measuretype=MEASURE_HZ;
														if (temp_str.indexOf("a086")==0) {
															filetype=FILE_RT;
														}else 
															filetype=FILE_LOGSIG;
													}
												}
											}
										}
									}
								}
							}
						}
							
						
						// The log message header is checked against what is left after any frame
						// taken above. Finding it marks the first log load and requests the
						// progress dialog.
						index =strdata.indexOf("a0a8");
						if (index!=-1&&index<5) {
							DT99sMeterHandleCuver.firstdataload=true;
							// The dialog is shown only through myHandler, since this code runs on
							// a background thread.
							if (!pDialog.isShowing()) {
								Message msg=new Message();
								msg.what=1;
								myHandler.sendMessage(msg);
							}
							strdata =strdata.substring(index);
							// The log message frame is 52 hex characters, 26 bytes. It resets the
							// packet counter and enters log mode.
							if (strdata.length()>=52) {
								Log.e("input logmsg====================", "inputlogmsg");
								s_Order = 0;
								temp_str=strdata.substring(0, 52);
								flag_bLoging = true;
								strdata =strdata.substring(52);
								flag_bStartLog = true;
								flag_bLoging = true;
								bytelen=26;
								measuretype=MEASURE_LOGMSG;
								filetype=FILE_LOG;
								flag_release=true;
								//发送查询日志数据包命令f3 01 f4
								for (int i = 0; i < 10; i++) {
									// The request is written ten times in a row.
									btSocket.getOutputStream().write(cmd);
								}  
							}
						}else //OSC
						{
							// The oscilloscope frame is 1028 hex characters, 514 bytes. Taking it
							// discards the whole buffer, including any bytes after it.
							index =strdata.indexOf("e0e0");
							if (index!=-1&&index<5) {
								if (!pDialog.isShowing()) {
									Message msg=new Message();
									msg.what=1;
									myHandler.sendMessage(msg);
								}
								strdata =strdata.substring(index);
								if (strdata.length()>=1028) {
									temp_str=strdata.substring(0, 1028);
									flag_release=true;
									bytelen=514;
									measuretype=MEASURE_OSC;
									filetype=FILE_OSC;
									strdata ="";
								}
							}
						}

						//utilities for LOG 
						if (flag_bStartLog && flag_bLoging) {
							// Waits for the next log packet header only while packets remain and
							// logpacketnum has been set.
							if(s_Order < logpacketnum){
							    // A log packet header is 10 hex characters, 5 bytes. It is
							    // consumed even if it does not match.
							    if (strdata.length()>=10) {
							    	temp_str=strdata.substring(0, 10);
							    	strdata =strdata.substring(10);
							    	//index starts at 0 !
							    	int[] headByte = hexStringToBytes(temp_str);
							        // Accepted only when bytes 0 and 1 are A0 A9 and byte 3 equals
							        // the next expected packet number. For example, after packet 2
							        // the header must carry 3.
							        if(headByte[0] == 0xa0 &&headByte[1] == 0xa9 && s_Order + 1 == headByte[3])
							        {
							        	m_singleNum = headByte[2];
										flag_bStartLog = false;
										s_Order ++;
							        }
								}
							}
						}
						// After a header is taken, the whole buffer becomes one log data packet
						// once it is long enough and holds "a1" after position 0.
						if (flag_bLoging && s_Order < logpacketnum) {
							if((strdata.length() >= m_singleNum * 16 + 6)&&(strdata.indexOf("a1")>0))
							{
								temp_str=strdata;
								strdata="";
								flag_bStartLog=true;
								bytelen=temp_str.length()/2;
								measuretype = MEASURE_LOGDATA;
								filetype = FILE_LOG;
								flag_release = true;
								for (int i = 0; i < 5; i++) {
									// Five requests follow each non-final packet, so the meter can
									// send the next one.
									btSocket.getOutputStream().write(cmd);
								}
							}
						}
						else if (flag_bLoging && s_Order == logpacketnum){
							// The final packet, reached when s_Order equals logpacketnum, ends log
							// mode and sends no further request.
							if(s_Order > 0){
								if((strdata.length() >= m_singleNum * 16 + 6)&&(strdata.indexOf("a1")>0))
								{
									temp_str=strdata;
									strdata="";
									flag_bStartLog=true;
									bytelen=temp_str.length()/2;
									measuretype = MEASURE_LOGDATA;
									filetype = FILE_LOG;
									flag_release = true;
									flag_bStartLog = false;
									flag_bLoging = false;
								}
							}
						}
						
						
						
						
						
						// At most one frame is released per pass, and the last one chosen wins.
						if (flag_release) {
							Log.e("release LOG MSG============", "release log msg");
							flag_release = false;
							int[] dataByte = new int[bytelen];  
							// The array is sized from the hex string, which holds bytelen bytes
							// for the frame kinds above.
							dataByte=hexStringToBytes(temp_str);
							// The new parser object is read by the ReleasePacketTask built right
							// after, which keeps its own reference to it.
							dt99sprotocal=new DT99Sprotocal(dataByte, measuretype,filetype);
							//异步线程
							new ReleasePacketTask().execute();
						}
							
						// A 200 ms pause between reads lets more bytes build up in each read.
						Thread.sleep(200);
					}catch (Exception e) {  
						e.printStackTrace();
					}
				}
				return  strdata;  
			}
			
		}  
		
		class OnStart implements android.view.View.OnClickListener {
			@Override
			public void onClick(View arg0) {
				// Start and Stop act only while a socket is connected.
				if (flag_issocketconn) {
					btn_start.setVisibility(View.INVISIBLE);
					btn_stop.setVisibility(View.VISIBLE);
					flag_run=true;
					// Starts a new record group before samples are stored under the running flag.
					dt99shandecuver.Addgroup();
				}
				
			}
		}
		class OnStop implements android.view.View.OnClickListener {
			@Override
			public void onClick(View arg0) {
				if (flag_issocketconn) {
					btn_start.setVisibility(View.VISIBLE);
					btn_stop.setVisibility(View.INVISIBLE);
					flag_run=false;
				}
				
			}
		}
		int maxnumdata=1;
		/**
		 * Number of samples stored since recording started, shown in the record tip and reset when
		 * not recording.
		 */
		int inssqlnum=0;
		/**
		 * Parses one frame off the read thread, then updates the screen on the UI thread using the
		 * frame and kinds captured when the task was built.
		 */
		class ReleasePacketTask extends AsyncTask<String, Integer, String> {
			String str;
			// The frame this task was made for, kept while the read thread parses the next one.
			DT99Sprotocal dt99sprotocal = DT99Smeter.this.dt99sprotocal;
			byte measuretype = DT99Smeter.this.measuretype, filetype = DT99Smeter.this.filetype;
			@Override
			protected String doInBackground(String... params) {  
				try {
					// Parsing runs first; a ParseException skips both storing and the broadcast.
					dt99sprotocal.ReleasePacket();
					if (measuretype!=MEASURE_OSC) {
							dt99shandecuver.readdata(filetype,dt99sprotocal,flag_run);
							// readdata is given flag_run as well, and a sample is counted only
							// while recording is on.
							if (flag_run) 
								inssqlnum++;
							sendBroadcast(intentUpdateGraph);  
						
					}
				} catch (ParseException e1) {
				}
				return str;
			}
			@Override 
			protected void onPostExecute(String result) {
				// Hiding the hand image marks that data has arrived.
				handimg.setVisibility(View.INVISIBLE);
				// An oscilloscope frame dismisses the loading dialog through myHandler code 2.
				if (measuretype==MEASURE_OSC) {
					//osc curve
					OSCisloading=true;
					Message msg=new Message();
					msg.what=2;
					myHandler.sendMessage(msg);
					
					// The first oscilloscope frame opens the screen with IsLoacl false; later ones
					// only broadcast. In both cases the meter id is stored for the oscilloscope
					// resolver.
					if (firstOSC) {
						firstOSC=false;
						Intent intent=new Intent();  
						Bundle bundle=new Bundle();  
						bundle.putBoolean("IsLoacl", false);
						intent.putExtras(bundle);  
				        intent.setClass(DT99Smeter.this, OscilloscopeCurver.class);  
				        startActivity(intent);
				        OscilloscopeResolve99s.OscMeterID=meterID;
					}else {
						OscilloscopeResolve99s.OscMeterID=meterID;
						sendBroadcast(intentUpdateGraph);
					}
				}
				else{
					//DB txt
					if (measuretype==MEASURE_LOGMSG) {
						// The log parameters are copied here on the UI thread; logpacketnum then
						// drives how many packets the read loop collects.
						logstarttime=DT99Sprotocal.logstarttime;
						logstrfun=dt99sprotocal.GetStrfun();
						logsamprate=dt99sprotocal.GetLogSamprate();
						logrectime=dt99sprotocal.GetLogRectime();
						logdatanum=dt99sprotocal.GetLogDataNum();
						logpacketnum=dt99sprotocal.GetLogPacketNum();
					}
					// Only real-time and logged-single frames fill the panel; log and oscilloscope
					// frames do not.
					if (filetype==FILE_RT||filetype==FILE_LOGSIG) {
						try {
							txt_datavalue.setText(dt99sprotocal.GetStrDatavalue());
							txt_signfun.setText(dt99sprotocal.GetFun());
							txt_signauto.setText(dt99sprotocal.GetAutosign());
							txt_signhold.setText(dt99sprotocal.GetHoldsign());
							txt_signmaxmin.setText(dt99sprotocal.GetMaxminsign());
							txt_signpeak.setText(dt99sprotocal.GetPeaksign());
							txt_signunit.setText(dt99sprotocal.GetUnit());
							txt_signmaximum.setText(dt99sprotocal.GetMaximumsign());
							txt_signminimum.setText(dt99sprotocal.GetMinimumsign());
							txt_signaverage.setText(dt99sprotocal.GeAveragesign());
							txt_maxvalue.setText(dt99sprotocal.GetStrMaxvalue());
							txt_minvalue.setText(dt99sprotocal.GetStrMinvalue());
							txt_avgvalue.setText(dt99sprotocal.GetStrAvgvalue());
							txt_maxunit.setText(dt99sprotocal.GetMaxUnit());
							txt_minunit.setText(dt99sprotocal.GetMinUnit());
							txt_avgunit.setText(dt99sprotocal.GetAvgUnit());
							txt_maxtime.setText(dt99sprotocal.GetMaxTime());
							txt_mintime.setText(dt99sprotocal.GetMinTime());
							txt_avgtime.setText(dt99sprotocal.GetAvgTime());
							
							txt_signrel.setText(dt99sprotocal.GetRelSign());
							txt_signref.setText(dt99sprotocal.GetRefSign());
							txt_refvalue.setText(dt99sprotocal.GetStrRefvalue());
							txt_relvalue.setText(dt99sprotocal.GetStrRelvalue());
							txt_refunit.setText(dt99sprotocal.GetRefunit());
							txt_relunit.setText(dt99sprotocal.GetRelunit());
							txt_acunit.setText(dt99sprotocal.GetACunit());
							txt_acvalue.setText(dt99sprotocal.GetStrACValue());
							txt_acdcsign.setText(dt99sprotocal.GetACDCSign());
							txt_dbvalue.setText(dt99sprotocal.GetDBValue());
							txt_dbunit.setText(dt99sprotocal.GetDBUnit());
							txt_hzvalue.setText(dt99sprotocal.GetHZValue());
							txt_hzunit.setText(dt99sprotocal.GetHZUnit());
	
							// Any exception while filling the panel is swallowed, so one bad field
							// stops the rest of that update without ending the task.
							rtstrfun=dt99sprotocal.GetStrfun();
							if (dt99sprotocal.GetStartRecTime().equals("")) {
								txt_startrectime.setText("");
							}else {
								txt_startrectime.setText("Start: "+dt99sprotocal.GetStartRecTime());
							}
							Log.e("UNIT", dt99sprotocal.GetUnit());
							//when not recording, show the run tip and the start button.
							if (!flag_run) {
								txt_record.setText(res_string.getString(R.string.runtip));
								btn_start.setVisibility(View.VISIBLE);
								btn_stop.setVisibility(View.INVISIBLE);
								btn_startno.setVisibility(View.INVISIBLE);
								// Resetting here makes the next recording count from zero.
								inssqlnum=0;
							}else {
								txt_record.setText("Recording ("+inssqlnum+"samples)");
							}  
						} catch (Exception e) {
						}
						 
					}
				}
					
			}  
		}
		
		
		//stop the bluetooth
		public class StopBlueTask extends AsyncTask<String, Integer, String> {   
			@Override  
			protected String doInBackground(String... params) {  
				String str="";
				// Runs on a background thread; the back-key handler starts it only when an adapter
				// exists.
				btAdapt.disable();
				return str;  
			}    
			@Override  
			protected void onPostExecute(String result) {
			}    
		}
		
		private int cycle=1;
		
		private TextView txt_acvalue,txt_acunit,txt_acdcsign,txt_hzunit,
						txt_dbvalue,txt_dbunit,txt_hzvalue,txt_datavalue;
		private TextView txt_relvalue,txt_relunit,txt_refvalue,txt_refunit;
		private TextView txt_maxvalue,txt_avgvalue,txt_minvalue,
						txt_startrectime,txt_maxtime,txt_mintime,txt_avgtime,
						txt_minunit,txt_maxunit,txt_avgunit;
		private TextView txt_signrel,txt_signref,txt_signhold,txt_signauto,
						txt_signpeak,txt_signmaxmin,txt_signfun,txt_signunit,
						txt_signmaximum,txt_signminimum,txt_signaverage;
		private Button btn_start,btn_stop,btn_startno;
		private TextView txt_record;
		private ImageView handimg;
		private Resources res_string;
}
