/*
 * Stores oscilloscope captures in two tables linked by GroupNum. The main table holds one row of
 * settings per capture, and the data table holds one row per sample. insertSingleItem gives each
 * capture the next group number, removes the oldest group once more than 20 captures are stored,
 * and then writes the capture row and its samples in one transaction. delOscilloscopeGroup removes
 * a group from both tables, and getOscilloscopeMaxGroupNum reads the highest group through
 * selectDB.
 */
package com.norribex.database.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.achartengine.model.XYSeries;

public class OscilloscopeDBHelper extends COMDBHelper {
	/**
	 * The table names must be set here, because onCreate and every method build their SQL from
	 * these fields.
	 */
	public OscilloscopeDBHelper(Context context) {
		super(context);
		Oscilloscope_MAINTABLEMAIN_NAME = "DT99SOscilloscopeMain";
		Oscilloscope_DataTABLEMAIN_NAME = "DT99SOscilloscopeData";
	}

	public static final String Oscilloscope_ID = "ID";
	public static final String Oscilloscope_TIME = "Time";
	public static final String Oscilloscope_STATUS = "DEL_BStatus";
	public static final String Oscilloscope_VP_P = "Vp_p";
	public static final String Oscilloscope_PAGE = "Page";
	public static final String Oscilloscope_Group = "GroupNum";
	public static final String Oscilloscope_FFTstatus = "FFTStatus";
	public static final String Oscilloscope_FREQUENCY = "Frequency";
	public static final String Oscilloscope_VPP = "Vpp";
	public static final String Oscilloscope_SamplingRate = "SamplingRate";
	public static final String Oscilloscope_TriggerIco = "TriggerIco";
	public static final String Oscilloscope_SpeedSign = "SpeedSign";
	public static final String Oscilloscope_FREQ = "FreqValue";
	public static final String Oscilloscope_DATA = "DataValue";
	public static final String Oscilloscope_flag = "flag";

	// 创建数字示波器数据库
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// If the main table already exists, the first execSQL throws and the data table statement
		// is skipped. Both errors are swallowed.
		try {
			// GroupNum is the only link between a capture row and its sample rows in the data
			// table.
			String sql = "Create table " + Oscilloscope_MAINTABLEMAIN_NAME
					+ "(" + Oscilloscope_ID + " integer primary key autoincrement,"
					+ Oscilloscope_TIME + " text,"
					+ Oscilloscope_STATUS + " text," + Oscilloscope_PAGE
					+ " int," + Oscilloscope_VP_P + " text,"
					+ Oscilloscope_VPP + " text," + Oscilloscope_FREQUENCY
					+ " text," + Oscilloscope_SamplingRate + " text,"
					+ Oscilloscope_TriggerIco + " int,"
					+ Oscilloscope_SpeedSign + " text," + Oscilloscope_Group
					+ " int," + Oscilloscope_flag + " int," + FIELD_USENAME
					+ " text," + FIELD_METERID + " text)";
			String datasql = "Create table "
					+ Oscilloscope_DataTABLEMAIN_NAME + "(" + Oscilloscope_ID
					+ " integer primary key autoincrement," + Oscilloscope_DATA
					+ " double," + Oscilloscope_FREQ + " text,"
					+ Oscilloscope_FFTstatus + " text," + Oscilloscope_Group
					+ " int," + FIELD_USENAME + " text)";
			db.execSQL(sql);
			db.execSQL(datasql);
		} catch (Exception e) {
			
		}

	}

	public long insertSingleItem(String time, String del_Bstatus, int page,
			String vp_p, String vpp, String frequency, String samplingRate,
			int triggerIco, String speedSign, int flag, String userName,
			String MeterID, XYSeries XYSeries, XYSeries FFT_XYSeries) {

		// A new capture takes the group one past the highest stored, so the first group is 1.
		// Samples are all stored under UserName '', so their highest group spans every user.
		int dataNum = getTableCount(Oscilloscope_MAINTABLEMAIN_NAME);
		int groupnum = Integer.valueOf(getOscilloscopeMaxGroupNum(
				Oscilloscope_DataTABLEMAIN_NAME, ""));
		groupnum = groupnum + 1;
		SQLiteDatabase db = this.getWritableDatabase();
		// 记录超过20条时，删除最小组号的数据
		if (dataNum > 20) {
			// 查询最小组号
			String sql2 = "select MIN("+Oscilloscope_Group+") "+Oscilloscope_Group+""
					+ " from  '" + Oscilloscope_MAINTABLEMAIN_NAME + "'";
			// Group numbers rise by one for each capture, so the smallest group is the oldest one.
			// With 21 captures stored, it is removed before the new capture is added.
			Cursor c = db.rawQuery(sql2, null);
			c.moveToFirst();
			int dbnum = c.getInt(0);
			c.close();
			// The delete matches on group alone; userName does not narrow it. The main row and all
			// of its samples are removed.
			delOscilloscopeGroup(userName, dbnum);
			// delOscilloscopeGroup closes the database, so it is opened again for the insert.
			db = this.getWritableDatabase();
		}
		long row = 0;
		try {
			// The capture row and its samples are committed together only when every insert
			// succeeds.
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put(Oscilloscope_TIME, time);
			cv.put(Oscilloscope_STATUS, del_Bstatus);
			cv.put(Oscilloscope_PAGE, page);
			cv.put(Oscilloscope_VP_P, vp_p);
			cv.put(Oscilloscope_VPP, vpp);
			cv.put(Oscilloscope_FREQUENCY, frequency);
			cv.put(Oscilloscope_SamplingRate, samplingRate);
			cv.put(Oscilloscope_TriggerIco, triggerIco);
			cv.put(Oscilloscope_SpeedSign, speedSign);
			cv.put(Oscilloscope_Group, groupnum);
			cv.put(Oscilloscope_flag, flag);
			cv.put(FIELD_USENAME, userName);
			cv.put(FIELD_METERID, MeterID);
			row = db.insert(Oscilloscope_MAINTABLEMAIN_NAME, null, cv);
			cv.clear();
			// Every waveform sample is marked "FFT" when del_Bstatus equals "FFT", and with an
			// empty string otherwise. Waveform samples store 0 as their frequency.
			String FFTstatus = "";
			for (int i = 0; i < XYSeries.getItemCount(); i++) {
				if (del_Bstatus.equals("FFT")) {
					FFTstatus = "FFT";
				}
				ContentValues cv1 = new ContentValues();
				cv1.put(Oscilloscope_FFTstatus, FFTstatus);
				cv1.put(Oscilloscope_DATA, XYSeries.getY(i));
				cv1.put(Oscilloscope_FREQ, 0);
				cv1.put(Oscilloscope_Group, groupnum);
				cv1.put(FIELD_USENAME, "");
				db.insert(Oscilloscope_DataTABLEMAIN_NAME, null, cv1);
			}
			// FFT points are stored only when there are more than 10 of them; a series of 8 points
			// is dropped. They are marked "return", and their frequency is taken from getUnit.
			if (FFT_XYSeries.getItemCount() > 10) {
				for (int i = 0; i < FFT_XYSeries.getItemCount(); i++) {
					FFTstatus = "return";
					ContentValues cv2 = new ContentValues();
					cv2.put(Oscilloscope_FFTstatus, FFTstatus);
					cv2.put(Oscilloscope_DATA, FFT_XYSeries.getY(i));
					cv2.put(Oscilloscope_FREQ, FFT_XYSeries.getUnit(i));
					cv2.put(Oscilloscope_Group, groupnum);
					cv2.put(FIELD_USENAME, "");
					db.insert(Oscilloscope_DataTABLEMAIN_NAME, null, cv2);
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.getMessage();
		}
		db.close();
		// Returns the id of the capture row: -1 if that insert failed, or 0 if an exception was
		// thrown before it.
		return row;

	}

	// 获取最大组号
	public int getOscilloscopeMaxGroupNum(String TableName, String UserName) {
		int group = 0;
		try {
			// The highest group is filtered by UserName. Any failure, including a query on a
			// missing table, returns 0.
			String sql = "select MAX(GroupNum) GroupNum from " + TableName
					+ " where UserName=?";
			Cursor c = selectDB(sql, new String[] { String.valueOf(UserName) });
			c.moveToFirst();
			group = c.getInt(0);
			c.close();
		} catch (Exception e) {
			
		}
		return group;
	}
	
	

	/**
	 * UserName is not used in the where clause, and the method closes the database, so callers
	 * must reopen it before writing.
	 */
	public void delOscilloscopeGroup(String UserName, int Group) {
		SQLiteDatabase db = this.getWritableDatabase();
		// 删除相应数据
		String where = Oscilloscope_Group + "=?";
		String[] whereValue = { Integer.toString(Group) };
		db.delete(Oscilloscope_MAINTABLEMAIN_NAME, where, whereValue);
		db.delete(Oscilloscope_DataTABLEMAIN_NAME, where, whereValue);
		db.close();
	}
}
