/*
 * Turns readings decoded by DT99Sprotocal into points on the shared Multimeter.series chart and
 * rows in the SQLite table. readdata picks the mode from filetype: 13 is live reading, 12 is
 * single records, and 14 is a stored-log download. The first-call flags clear the series and the
 * point counter whenever the mode changes. For 14, the first packet is the header and gives the
 * function, point count and packet count. Once the later packets reach that count, a background
 * thread plots the log lists and stores them as a new cycle. InitializationDB must run before any
 * call that touches db or UserName.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.util.Log;

import com.norribex.androidclient.DrawCurver.Multimeter;
import com.norribex.database.sqlite.DT99SDBHelper;
import com.norribex.metercommunicate.BlueToothCommunicate;
import com.norribex.meterprotocal.DT99Sprotocal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DT99sMeterHandleCuver {
	/**
	 * Static, so every instance shares it; the first log packet clears it and this class never
	 * sets it back.
	 */
	public static boolean firstdataload=true;
	int pointnum=0;//总点数
	DT99SDBHelper db=null;//数据库操作句柄
	/**
	 * Groups stored rows; each new group takes the user's highest stored cycle plus one, so a
	 * maximum of 7 gives 8.
	 */
	int cycle=0;
	String UserName="";
	String fun="";
	int  datanum=0;
	int  PacketNum=0;
	int  temppacketnum=0;
	boolean firstRT=true;
	boolean firstLogsig=true;
	boolean firstLog=true;
	public  void InitializationDB(Context context){
		 db=new DT99SDBHelper(context);
		 db.gettable();
		 UserName=Splash.ul_user.getUserName();
		 if(UserName==null){
			 UserName="";
		 }
	}
	public void Addgroup(){//创建组
	    cycle=db.getMaxCycleNum(db.TABLEMAIN_NAME,UserName)+1;
	}
	
	
	public void readdata(int filetype,DT99Sprotocal readdata,boolean flag_run){
		if(filetype==13){//实时读取
			if(firstRT){
				// Entering live mode re-arms both record modes, so switching back to them clears
				// the chart again.
				Log.e("============>",firstRT+"   "+flag_run);
				pointnum=0;
				Multimeter.series.clear();
				firstRT=false;
				firstLogsig=true;
		    	firstLog=true;
			}
			insreadtime(readdata,flag_run);
		}
		if(filetype==14){
			Log.e("==============>","显示测试"+readdata.GetLogDataNum());
			// The first log packet is the header; it only supplies the counts and the function.
			if(firstdataload){
				pointnum=0;
				temppacketnum=0;
				Multimeter.series.clear();
				firstRT=true;//实时
				firstLogsig=false;//单个记录
				firstLog=true;
				firstdataload=false;
				fun=readdata.GetFun();
				datanum=readdata.GetLogDataNum();
				PacketNum=readdata.GetLogPacketNum();
				DT99Smeter.loadlogdata=true;//是否结束接收，true为继续接收数据
			}else{
				// Counts the packets after the header; with PacketNum 3, the storing thread starts
				// on the third one.
				temppacketnum++;
				if(temppacketnum==PacketNum){
					insloaddata();
				}
			}
		}
		if(filetype==12){
			if(firstLog){//单个记录
				// Each run of single records gets its own cycle number.
				cycle=db.getMaxCycleNum(db.TABLEMAIN_NAME,UserName)+1;
				pointnum=0;
				Multimeter.series.clear();
				firstRT=true;//实时
				firstLogsig=true;//单个记录
				firstLog=false;
			}
			// Single records are always written to the database, whatever flag_run was.
			insreadtime(readdata,true);
		}
	}
	void insreadtime(DT99Sprotocal da,boolean flag_run){
		pointnum++;
		String stadatava=da.GetStrDatavalue();
		// If the text is not numeric, the database gets 100000 and the chart gets 5000.
		double insdata=100000;//存入数据库的值
		double dataY;//曲线显示的值
		try {
			dataY=Double.valueOf(stadatava);
			insdata=dataY;
		} catch (Exception e) {
			dataY = 5000;
		}
		Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time=formatter.format(curDate);
        String fun=da.GetFun();
        String unit=da.GetUnit();
        Multimeter.series.add(pointnum,dataY,time,fun,unit,stadatava);
        // Live readings are stored only while flag_run is true; otherwise they are plotted only.
        if(flag_run)
        db.insertSingleItem(fun, insdata, unit, time,BlueToothCommunicate.meterID,UserName,1,cycle);
	}
	void insloaddata(){//插入数据
		Thread mythread=new myThread();
		mythread.start();
	}
	/**
	 * Converts "MM/dd/yy HH:mm:ss" text to "yyyy-MM-dd HH:mm:ss"; text that fails to parse returns
	 * "".
	 */
	String formatdate(String time){
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");  
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattime="";
		try {
			Date date = sdf.parse(time);
			formattime=sdf1.format(date);
		} catch (ParseException e) {
		}
		return formattime;
	}
	class myThread extends Thread{
		@Override
		public void run() {
			String temptime="";
			double tempdataY=0;
			double dataY=0;
			String stadatava="";
			String time="";
			String unit=fun;
			//等待记录数据全部接收完成
			while(true){
				Log.e("====================>","进入数据： "+DT99Sprotocal.logdatalist.size()+","+datanum);
				if(!(DT99Sprotocal.logdatalist.size()!=datanum&&DT99Smeter.loadlogdata)){
					break;
				}
			}
		
			Log.e("====================>",pointnum+"   ");
			for(int i=0;i<DT99Sprotocal.logdatalist.size();i++){
			pointnum++;
			// Reset for each point so a non-numeric entry plots as 5000 rather than the previous
			// value.
			dataY = 5000;
			try {
				dataY=Double.valueOf(DT99Sprotocal.logdatalist.get(i));
			} catch (Exception e) {
			}
		    time=formatdate(DT99Sprotocal.logtimelist.get(i));
		    // Keeps the first point so it can be checked for duplicates and reported later.
		    if (i==0) {
		    	temptime=time;
		    	tempdataY =dataY;
			}
		    Multimeter.series.add(pointnum,dataY,time,fun,unit,stadatava);
			}
			try {
				// Matches rows for this meter that have the first point's time and value or the
				// last point's; fewer than two hits means the log is not already stored.
				String temp="select Time from "+db.TABLEMAIN_NAME+" where time=? and MeterID=? and DataValue="+tempdataY+""+ 
						" or time=? and MeterID=? and DataValue="+dataY+"";
				String meterID=String.valueOf(BlueToothCommunicate.meterID);
				Cursor cur=db.selectDB(temp, new String[]{temptime,meterID,time,meterID});
				int hits = cur.getCount();
				cur.close();
				if(hits<2){
					// The whole series, which was cleared at the header, is saved under a fresh
					// cycle.
					Addgroup();
					db.insertSeries(Multimeter.series, db.TABLEMAIN_NAME, BlueToothCommunicate.meterID, UserName,cycle,1);
				}
			} catch (Exception e) {
				Log.e("==============>","存储异常"+e.getMessage());
			}
			
			// The handler gets "first------last" times with what 3.
			temptime=temptime+"------"+time;
			Message msg=new Message();
			msg.what=3;
			msg.obj=temptime;
			DT99Smeter.myHandler.sendMessage(msg);
			super.run();
		}
	}
	void insloadlog(DT99Sprotocal da){
		
	}
}
