/*
 * Declares four operations that take a URL and a WaveInfo. One sends a WaveInfoData list and
 * returns an int, two return lists of WaveInfoData or WaveInfo, and one returns an int size.
 */
package com.norribex.androidclient.Interface;

import com.norribex.androidclient.entity.WaveInfo;
import com.norribex.androidclient.entity.WaveInfoData;

import java.util.List;

/**
 * @className WaveFormInterface
 */
public interface WaveFormInterface {
	public int upWaveFormDatas(String url,List<WaveInfoData> waveDatas,WaveInfo wave) ;
	public List<WaveInfoData> queryWaveInfoDatas(String url,WaveInfo wif);
	public List<WaveInfo> queryWaveInfo(String url,WaveInfo wif) ;
	public int queryWaveInfoSize(String url,WaveInfo wif);

}
