/*
 * A mutable bean for one multimeter reading, which also works as a query. CloudTest fills only
 * userName and meterType to ask the server for a record count, and currentPage, pageSize and
 * totalNum carry paging for a page request. No field is validated; strings stay null and numbers
 * stay 0 until they are set.
 */
package com.norribex.androidclient.entity;

/**
 * One meter reading, as stored locally and as sent to or read from the server.
 */
public class UpMultimeterDatas {
	private String ID;
	private String userName;
	private double data;
	private String fun;
	private String unit;
	/**
	 * The time is kept as text; the tests write it in the form yyyy-MM-dd HH:mm:ss.
	 */
	private String time;
	private int flag;
	/**
	 * Readings stored together share one cycle number. In CloudTest, three readings of one cycle
	 * count as a single record on the server.
	 */
	private int cycle;
	private String meterType;
	private String startTime;
	private String endTime;
	private int totalNum;
	private int currentPage;
	private int pageSize;
	private int meterKey;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public double getData() {
		return data;
	}

	public void setData(double data) {
		this.data = data;
	}

	public String getFun() {
		return fun;
	}

	public void setFun(String fun) {
		this.fun = fun;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getCycle() {
		return cycle;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	public String getMeterType() {
		return meterType;
	}

	public void setMeterType(String meterType) {
		this.meterType = meterType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getMeterKey() {
		return meterKey;
	}

	public void setMeterKey(int meterKey) {
		this.meterKey = meterKey;
	}
}
