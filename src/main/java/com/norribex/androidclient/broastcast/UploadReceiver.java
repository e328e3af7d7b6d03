/*
 * Counts successful upload broadcasts and copies the latest outcome into LoadingData.leng: 1 after
 * a success for the PLD_MultiMETER_0232 flag, 0 otherwise.
 */
package com.norribex.androidclient.broastcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norribex.androidclient.Impl.PublicUploadImpl;
import com.norribex.androidclient.MultimeterCloud.LoadingData;

public class UploadReceiver extends BroadcastReceiver {
	public static int totalNum = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		LoadingData.leng = 0;
		String msgFlag = intent.getStringExtra(PublicUploadImpl.BROAD_FLAG);
		String uploadState = intent.getStringExtra(PublicUploadImpl.BROAD_STATE);
		intent.getStringExtra(PublicUploadImpl.BROAD_MAPID);
		// Both the flag and the state must match; for example, a success state with any other flag
		// still leaves leng at 0.
		if(msgFlag.equals("PLD_MultiMETER_0232")  && uploadState.equals(PublicUploadImpl.BROAD_SUCCESS)){
			totalNum++;
			LoadingData.leng = 1;
		}else {
			LoadingData.leng = 0;
		}
	}
}
