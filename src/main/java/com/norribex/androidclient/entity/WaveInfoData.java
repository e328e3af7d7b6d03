/*
 * Holds one block of waveform sample data for a user and group. The data, frequency and FFT status
 * values are kept as strings, along with a return code, and each is exposed through plain getter
 * and setter pairs without validation.
 */
package com.norribex.androidclient.entity;

public class WaveInfoData {
/**
 * Defaults to 0 until set; WaveInfo has a field of the same name and the same int type.
 */
private int returnParams;
private String userName;
private int groupNum;
private String dataValue;
private String freqValue;
private String fftStatus;
public String getDataValue() {
	return dataValue;
}
public void setDataValue(String dataValue) {
	this.dataValue = dataValue;
}
public String getFreqValue() {
	return freqValue;
}
public void setFreqValue(String freqValue) {
	this.freqValue = freqValue;
}
public String getFftStatus() {
	return fftStatus;
}
public void setFftStatus(String fftStatus) {
	this.fftStatus = fftStatus;
}

public int getGroupNum() {
	return groupNum;
}
public void setGroupNum(int groupNum) {
	this.groupNum = groupNum;
}
public String getUserName() {
	return userName;
}
public void setUserName(String userName) {
	this.userName = userName;
}
public int getReturnParams() {
	return returnParams;
}
public void setReturnParams(int returnParams) {
	this.returnParams = returnParams;
}


}
