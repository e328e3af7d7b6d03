/*
 * Serializable carrier that bundles one batch of data for transfer: UpMultimeterDatas rows or
 * waveform records and values, together with their flag, key string, upload flag, package count
 * and map ID. Every member is a plain field with a getter and setter and no checks, so any field
 * may be null or zero until it is set.
 */
package com.norribex.androidclient.entity;

import java.io.Serializable;
import java.util.List;

public class Metermap implements Serializable{
	/**rowNum**/
	private int rowNum;
	/**上传数**/
	private int uploadNum;
	/**
	 * Fixed at 1 so serialized instances keep matching this class; changing it makes copies
	 * serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int packageCount;
	private String flag;
	private List<UpMultimeterDatas> listMultiMeter;
	private String inKeys;
	private String uploadFlag;
	private int mapID;
	//wavesformTable
	private List<WaveInfo> listWaveInfo;
	private List<WaveInfoData> listWaveInfoData;
	private WaveInfo waveInfo;
	
	
	
	
	
	public int getRowNum() {
		return rowNum;
	}
	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}
	public int getUploadNum() {
		return uploadNum;
	}
	public void setUploadNum(int uploadNum) {
		this.uploadNum = uploadNum;
	}
	public int getMapID() {
		return mapID;
	}
	public void setMapID(int mapID) {
		this.mapID = mapID;
	}

	public List<WaveInfo> getListWaveInfo() {
		return listWaveInfo;
	}
	/**
	 * Stores the caller's list reference, so later changes to that list show through this object.
	 */
	public void setListWaveInfo(List<WaveInfo> listWaveInfo) {
		this.listWaveInfo = listWaveInfo;
	}

	

	public List<WaveInfoData> getListWaveInfoData() {
		return listWaveInfoData;
	}
	public void setListWaveInfoData(List<WaveInfoData> listWaveInfoData) {
		this.listWaveInfoData = listWaveInfoData;
	}
	
	
	
	public WaveInfo getWaveInfo() {
		return waveInfo;
	}
	public void setWaveInfo(WaveInfo waveInfo) {
		this.waveInfo = waveInfo;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public int getPackageCount() {
		return packageCount;
	}
	public void setPackageCount(int packageCount) {
		this.packageCount = packageCount;
	}
	public List<UpMultimeterDatas> getListMultiMeter() {
		return listMultiMeter;
	}
	public void setListMultiMeter(List<UpMultimeterDatas> listMultiMeter) {
		this.listMultiMeter = listMultiMeter;
	}
	public String getInKeys() {
		return inKeys;
	}
	public void setInKeys(String inKeys) {
		this.inKeys = inKeys;
	}
	public String getUploadFlag() {
		return uploadFlag;
	}
	public void setUploadFlag(String uploadFlag) {
		this.uploadFlag = uploadFlag;
	}



}
