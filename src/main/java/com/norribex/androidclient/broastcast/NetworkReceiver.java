/*
 * Handles the network-status broadcasts whose "message" extra is "true" or "false", and moves the
 * shared ConnectionThread.flag from 0 to 1.
 */
package com.norribex.androidclient.broastcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.norribex.androidclient.thread.ConnectionThread;

public class NetworkReceiver extends BroadcastReceiver {	
	@Override
	public void onReceive(Context context, Intent intent) {
		String msg=intent.getStringExtra("message");
		Log.e(" BroadcastReciver=++++++++++++",msg);
		
		
		// Both branches act only while flag is 0, so the interrupt toast shows at most once until
		// flag is set back to 0.
		if(msg.equals("true")){//有网络
			if(ConnectionThread.flag==0){
				ConnectionThread.flag=1;
			}
		}else{
			//无网络
			if(ConnectionThread.flag==0){
				Toast.makeText(context,"Network interrupt! \n\n Please check your Network", Toast.LENGTH_SHORT).show();
				ConnectionThread.flag=1;
			}
		}
	}	
	
}
