/*
 * Shows a splash screen, waits up to ISPLASHTIME ms when Metermenu.flag_first is set, and then
 * opens LoginDlg for a result. onActivityResult sends the returned USERACTION to new-user
 * registration, login, local-data mode or exit. Login runs two parts at once: a thread that posts
 * INEXT every second so mHandler advances the progress bar, and userloginTask, which checks the
 * static ul_user credentials off the UI thread. Its onPostExecute posts ISTOP and then either
 * reopens LoginDlg with cleared credentials or posts a notification and opens the meter menu. The
 * back key clears flag_active, which stops the splash launch and the post-login navigation.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.androidclient.Impl.UserManagerImpl;
import com.norribex.androidclient.entity.UserLogin;

public class Splash extends Activity 
{
	private static final String STRNEWUSERINTENT = "com.norribex.androidclient.MultimeterCloud.NewUser";
	private static final String STRMETERMENUINTENT = "com.norribex.androidclient.MultimeterCloud.Metermenu";
	private static final String STRLOGINCODE = "PLD_USER_0100";
	/**
	 * Message codes handled by mHandler: ISTOP hides the bar and ends the ticking thread, INEXT
	 * shows the next progress value.
	 */
	private static final int ISTOP = 0x00010000;
	private static final int INEXT = 0x00010001;
	private static final int ISPLASHTIME = 3000;
		
	/**
	 * Static, so other activities can read it; SetHistoryTime takes the user name from here for
	 * its queries.
	 */
	public static UserLogin ul_user = new UserLogin();
	/**
	 * Set true when local data is chosen and false after a successful login, before the meter menu
	 * opens.
	 */
	public static boolean flag_islocal = false;
	public static NotificationManager cloudnotifimanager = null;
	public static int cloudnotification_id = 15173717;
	
	private ProgressBar proBar_circle;
	/**
	 * Written by the ticking thread, the main-thread handler and the back key, so volatile makes
	 * each write visible to the loop.
	 */
	private volatile boolean flag_actionlogin;
	private boolean flag_active = true;
	private UserManagerImpl umi_login = new UserManagerImpl();
	private Resources res_string;
	private TextView txt_login;
	/**
	 * Written by the ticking thread and read by mHandler on INEXT.
	 */
	private int iCount = 0;
	private Notification cloudnotification = new Notification();
	private Intent cloudintent = null;
	private RemoteViews cloudview = null;
	private PendingIntent pIntent = null;
		
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        res_string = getResources();
        
        setContentView(R.layout.splash);
        
        Log.e("Splah","Splash");
        proBar_circle = (ProgressBar)findViewById(R.id.circleProgressBar);
        proBar_circle.setIndeterminate(false);
       
        txt_login = (TextView)findViewById(R.id.logintext);
        
        cloudnotifimanager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        cloudview = new RemoteViews(getPackageName(),R.layout.cloudnotify);
        cloudintent = new Intent();
        pIntent = PendingIntent.getService(this, 0, cloudintent, 0);// 0 means default flag =0
        
        Thread splashTread = new Thread() 
        {
            @Override
            public void run() 
            {
                try 
                {
                	// The wait only happens when Metermenu.flag_first is true; the finally block
                	// sets it true each time it opens the login dialog.
                	if( Metermenu.flag_first ) 
                	{
                		int waited = 0;
                		// Polls every 100 ms, so 30 sleeps make 3000 ms; the back key ends the
                		// loop early, and waited stops counting once flag_active is false.
                		while( flag_active && (waited < ISPLASHTIME) ) 
                		{
                			sleep(100);
                			if( flag_active ) 
                			{
                				waited += 100;
                			}
                		}
                	}
                } 
                catch(InterruptedException e) 
                {
                	// do nothing
                } 
                finally 
                {
                	// The finally block also runs after an interrupt, so the login dialog opens
                	// unless back was pressed.
                	if( flag_active ) 
                	{
                		Intent userintent = new Intent(Splash.this,LoginDlg.class);
                        Bundle userbundle = new Bundle();
                        userbundle.putInt("USERACTION",0);
                        userintent.putExtras(userbundle);
                        Splash.this.startActivityForResult(userintent,10); 
                        Metermenu.flag_first = true;
                    }
                }
            }
        };
        splashTread.start();    	
    }
    
    //Here we receive the result from the LoginDlg
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
    	// Stays 0 when LoginDlg returns anything but RESULT_OK, which matches no case below, so
    	// the splash just stays on screen.
    	int actioncode = 0;
    	switch(resultCode)
    	{
    	  case RESULT_OK:
    		                // On RESULT_OK, LoginDlg has to return extras holding USERACTION;
    		                // requestCode is not checked.
    		                actioncode = data.getExtras().getInt("USERACTION"); 
    		                break;   
    	  default:break;
    	}
    	switch(actioncode)
    	{ 
    	  case 1://NEWUSER
                       finish();
                       startActivity(new Intent(STRNEWUSERINTENT));
                       break;
          case 2://LOGIN                          
                       OnActionLogin();
                       break;
          case 3://USELOCALDATA 
                       finish();
                       flag_islocal = true;
                       startActivity(new Intent(STRMETERMENUINTENT));                           
                       break;
          case 4://CANCEL                           
                       finish();
                       break;                         
          default:break;
    	}
    }
    
    protected void OnActionLogin()
    {
			proBar_circle.setVisibility(View.VISIBLE);
			proBar_circle.setProgress(0);
			
			// Ticks every second, and stops when ISTOP or Back clears flag_actionlogin.
			Thread progressThread = new Thread(new Runnable()
			{
	
				public void run() 
				{
					flag_actionlogin = true;
					int i = 0;
					// runs until ISTOP or the back key clears flag_actionlogin
					while( flag_actionlogin )
					{
						try
						{
							// The value grows by 3 per tick: 3, 6, 9 and so on; it is set before
							// the sleep, so each INEXT shows it one second later.
							iCount = (i + 1) * 3;
							Thread.sleep(1000);
							Message msg = new Message();
							msg.what = INEXT;
							mHandler.sendMessage(msg);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						i++;
					}
				}
			});
			
			progressThread.start();
            
            new userloginTask().execute();//start a non UI  thread and get the result on the UI thread
              	 
            txt_login.setText(res_string.getString(R.string.logintext));                                      
    }
    
    private Handler mHandler = new Handler()
	{  
		public void handleMessage(Message msg)
		{
            switch (msg.what)
            {
                 case INEXT:
	                      // This runs on the main thread, which nothing interrupts.
	                      if(!Thread.currentThread().isInterrupted())
	                      { 
                              proBar_circle.setProgress(iCount);
	                      }  
	                      break;
                 // The ticking thread only sees the cleared flag after its current sleep, so one
                 // more INEXT can follow.
                 case ISTOP:  
	                      proBar_circle.setVisibility(View.GONE);
	                      flag_actionlogin = false;
	                      break;
                 default:
	                      break;
            }  
		}
    };
    
// userloginTask is extending AsyncTask to execute a background Task that take
// Post Params as a String
// Show Progress with a Integer
// return Result as a String
 class userloginTask extends AsyncTask<String,Integer,String> 
	 {
	 @Override
	 //This method is invoked on a background thread
	 protected String  doInBackground(String...parms){
		 String status = null;
		 
	     int intResult ;
	     
    	// A return value of 1 means success; every other value counts as a failed login.
    	intResult = umi_login.userLogin(STRLOGINCODE,//"PLD_USER_0100"
	    			                          ul_user.getUserName(),
	    			                          ul_user.getPassword());
    
	    if(intResult==1)
	    	status = "Succeed";
	    else
	    	status = "Failed";
	 
		return status;
	 } 
	 
	 /**
	  * Runs on the UI thread; does nothing if the back key has already cleared flag_active.
	  */
	 protected void onPostExecute(String result){
		 if(flag_active){
			 Message msg = new Message();
			 msg.what = ISTOP;
			 mHandler.sendMessage(msg);
			 if(result.equals("Failed"))
			 {
				 txt_login.setText("");  
			     Toast.makeText(Splash.this, res_string.getString(R.string.loginfail), Toast.LENGTH_LONG).show();
			     Intent userintent = new Intent(Splash.this,LoginDlg.class);
			     Bundle userbundle = new Bundle();
			     userbundle.putInt("USERACTION",0);
			     userintent.putExtras(userbundle);
			     // Opens the dialog again so the user can retry; its result comes back through
			     // onActivityResult.
			     Splash.this.startActivityForResult(userintent,10);  
			     
				 Splash.ul_user.setUserName("");
			     Splash.ul_user.setPassword("");
			 }	  
			 if(result.equals("Succeed")){
			      cloudnotification.icon = R.drawable.cloudimg;
			      cloudnotification.tickerText = res_string.getString(R.string.cloudnotifytxt);
			      cloudview.setImageViewResource(R.id.cloudimage,R.drawable.cloudimg);
			      cloudnotification.contentView = cloudview;	
			      cloudnotification.contentIntent = pIntent;
			      // Uses the same static id each time, so a later successful login replaces the
			      // earlier notification.
			      cloudnotifimanager.notify(cloudnotification_id, cloudnotification);	  	                                        
				 
				 txt_login.setText("");
				 
				 Splash.flag_islocal = false;
				 startActivity(new Intent(STRMETERMENUINTENT));
				 finish();
			 }
		 }	  
			 
	 }
 }
    
@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops the splash wait, the progress ticks and any post-login navigation; super still
		// runs, so default back handling also applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			flag_active = false;
			flag_actionlogin = false;
			Message msg = new Message();
			msg.what = ISTOP;
			mHandler.sendMessage(msg);
			Splash.this.finish();		
		}
		return super.onKeyDown(keyCode, event);
	}
    
}
