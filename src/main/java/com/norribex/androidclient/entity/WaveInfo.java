/*
 * Plain data holder for one waveform record, with its user and meter, plus the paging values used
 * when listing such records. Every field is reached only through matching getters and setters with
 * no validation, so unset ints read as 0 and unset strings read as null.
 */
package com.norribex.androidclient.entity;

public class WaveInfo {
	/** rows's total num(count(*))*/
	private int totalNum;
	/**当前页*/
	private int currentPage;
	/** page's number*/
	private int pageSize;
	private String userName;
	private  int waveInfoID;
	/**
	 * The field name starts with a capital letter, so setDataNum can assign it without this.;
	 * renaming the parameter to DataNum would shadow the field and the assignment would no longer
	 * reach it.
	 */
	private  int DataNum;
	private String waveStartTime;
	private String waveEndTime;
	private String del_Bstatus;
	/**
	 * flag is an int here, unlike the String flag in Metermap, so values cannot pass between the
	 * two without conversion.
	 */
	private int flag; 
	/**
	 * page is separate from currentPage: each is set and read on its own, and nothing here keeps
	 * the two in step.
	 */
	private int page; 
	
	/**
	 * Vp_p and vpp are two distinct string fields with their own accessors, so writing one leaves
	 * the other unchanged.
	 */
	private String Vp_p;
	private String vpp;
	private String frequency;
	private String samplingRate;
	private int triggerIco;
	private String speedSign;
	private int groupNum;
	private String meterID;
	private int returnParams;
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
	public int getWaveInfoID() {
		return waveInfoID;
	}
	public void setWaveInfoID(int waveInfoID) {
		this.waveInfoID = waveInfoID;
	}
	public int getDataNum() {
		return DataNum;
	}
	public void setDataNum(int dataNum) {
		DataNum = dataNum;
	}
	public String getWaveStartTime() {
		return waveStartTime;
	}
	public void setWaveStartTime(String waveStartTime) {
		this.waveStartTime = waveStartTime;
	}
	public String getWaveEndTime() {
		return waveEndTime;
	}
	public void setWaveEndTime(String waveEndTime) {
		this.waveEndTime = waveEndTime;
	}
	public String getDel_Bstatus() {
		return del_Bstatus;
	}
	public void setDel_Bstatus(String del_Bstatus) {
		this.del_Bstatus = del_Bstatus;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public String getVp_p() {
		return Vp_p;
	}
	/**
	 * The parameter vp_p differs from the field only in case, so this unqualified assignment
	 * writes the field Vp_p.
	 */
	public void setVp_p(String vp_p) {
		Vp_p = vp_p;
	}
	public String getVpp() {
		return vpp;
	}
	public void setVpp(String vpp) {
		this.vpp = vpp;
	}
	public String getFrequency() {
		return frequency;
	}
	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}
	public String getSamplingRate() {
		return samplingRate;
	}
	public void setSamplingRate(String samplingRate) {
		this.samplingRate = samplingRate;
	}
	
	public int getTriggerIco() {
		return triggerIco;
	}
	public void setTriggerIco(int triggerIco) {
		this.triggerIco = triggerIco;
	}
	public String getSpeedSign() {
		return speedSign;
	}
	public void setSpeedSign(String speedSign) {
		this.speedSign = speedSign;
	}
	
	public int getGroupNum() {
		return groupNum;
	}
	public void setGroupNum(int groupNum) {
		this.groupNum = groupNum;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getMeterID() {
		return meterID;
	}
	public void setMeterID(String meterID) {
		this.meterID = meterID;
	}
	public int getReturnParams() {
		return returnParams;
	}
	public void setReturnParams(int returnParams) {
		this.returnParams = returnParams;
	}
	
	
}
