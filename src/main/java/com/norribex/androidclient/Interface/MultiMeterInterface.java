/*
 * Declares seven operations on UpMultimeterDatas records. Three take a URL string and a record
 * list and return an int, and two of those also take a DT9969DBHelper. One builds a list from a
 * Cursor, a meter name and a user name. The last three take a URL and return either a list or an
 * int size.
 */
package com.norribex.androidclient.Interface;

import android.database.Cursor;

import com.norribex.androidclient.entity.UpMultimeterDatas;
import com.norribex.database.sqlite.DT9969DBHelper;

import java.util.List;

/**
 * @className MultiMeterInterface
 */
public interface MultiMeterInterface {
	public int uploadDatas(String url, List<UpMultimeterDatas> upMultiMeterDatas,
			DT9969DBHelper dh) ;
	public List<UpMultimeterDatas> getMeterDatas(Cursor c,String metername,String username);
	public int multiUploadDatas(String url, List<UpMultimeterDatas> upMultiMeterDatas,
			DT9969DBHelper dh);
	public int upMultimeterDatas(String url,List<UpMultimeterDatas> list) ;
	public List<UpMultimeterDatas>  queryMultiMeterByTime(String url,String startTime,String endTime) ;
	public List<UpMultimeterDatas>  queryMultiMeter(String url,UpMultimeterDatas wif) ;
	public int queryMultiMeterSize(String url,UpMultimeterDatas me);
}
