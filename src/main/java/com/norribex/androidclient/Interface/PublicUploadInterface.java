/*
 * Declares three void operations, each taking a COMDBHelper. One takes nothing else, and two
 * overloads of addMeterMapValue take a user name plus either a meter record list with a cycle, or
 * a WaveInfo with its WaveInfoData list and a cycle number.
 */
package com.norribex.androidclient.Interface;

import com.norribex.androidclient.entity.UpMultimeterDatas;
import com.norribex.androidclient.entity.WaveInfo;
import com.norribex.androidclient.entity.WaveInfoData;
import com.norribex.database.sqlite.COMDBHelper;

import java.util.List;

/**
 * @className PublicUploadInterface
 */
public interface PublicUploadInterface {
	public void multiUploadDatas(COMDBHelper dh);

	public void addMeterMapValue(String userName, List<UpMultimeterDatas> list,
			COMDBHelper dh, int cycle);

	public void addMeterMapValue(String userName, WaveInfo wave,
			List<WaveInfoData> listData, COMDBHelper dh, int cycleNum);
}
