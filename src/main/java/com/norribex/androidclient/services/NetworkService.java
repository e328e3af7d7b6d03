/*
 * Started service that owns the background ConnectionThread: onStart builds a new thread on the
 * application context and starts it, and onDestroy tells it to stop.
 */
package com.norribex.androidclient.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.norribex.androidclient.Impl.HttpclientPool;
import com.norribex.androidclient.thread.ConnectionThread;

import org.apache.http.client.HttpClient;

public class NetworkService extends Service {
	public static final HttpClient httpClient = HttpclientPool.getHttpClient();
	ConnectionThread ct;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service runs only when it is started.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e("service onStart()", "onStart");
		Context context = this.getApplication().getApplicationContext();
		System.out.println("==========" + context.getPackageName());
		Log.e("============", context.toString());
		try {
			// Each start builds a new thread and replaces ct. Because the isrun switch is static,
			// a single stop request ends the loop of every such thread.
			ct = new ConnectionThread(context);
			ct.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		Log.e("service onDestory()", "onDestory");
		ct.StopConnectionThread();
		this.stopSelf();
		super.onDestroy();
	}

}
