/*
 * Stores multimeter readings in the table named by TABLEMAIN_NAME, which each subclass sets in its
 * constructor before any table is built. Each reading carries a Num sequence kept from 1 upward,
 * plus a meterKey autoincrement key. insertSingleItem adds one reading and drops the oldest once
 * there are more than 10000 rows. insertSeries adds a batch in one transaction and trims by the
 * batch size once the total passes 5000. getMaxCycleNum and deleteCycle work on readings grouped
 * by Cycle, and deleteCycle shifts later Num values down to close the gap. Reads go through
 * selectDB.
 */
package com.norribex.database.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.achartengine.model.XYSeries;

/**
 * 创建测试表 int ID , double Data , String Fun, String Unit, String
 * Time,String MeterID,String User,int FlagUpdate,int Cycle
 */

public class MultimeterDBHelper extends COMDBHelper {
	
	public static final String FIELD_FUN = "Fun";
	public static final String FIELD_CYCLE = "Cycle";

	public MultimeterDBHelper(Context context) {
		super(context);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The statement has no IF NOT EXISTS, so execSQL throws when the table is already there;
		// callers check tableIsExist first or catch the error.
		String sql = "Create table " + TABLEMAIN_NAME
				+ "(Num int,Fun text,DataValue double,Unit text,Time text,"
				+ "MeterID text,UserName text,FlagUpdate int,Cycle int," + FIELD_KEY
				+ " integer primary key autoincrement)";
		db.execSQL(sql);
	}
	/**
	 * 插入数据
	 * 
	 * @param Fun
	 *            功能值
	 * @param data
	 *            数据值
	 * @param Unit
	 *            单位
	 * @param Time
	 *            时间
	 * @param MeterID
	 *            蓝牙设备ID
	 * @return row ID of the inserted row, -1 if an error occurred, 0 if an exception was caught
	 */
	public long insertSingleItem(String Fun, double data, String Unit,
			String Time, String MeterID, String UserName, int FlagUpdate,
			int Cycle) {
		SQLiteDatabase db = null;
		long row = 0;
		try {
			// The row count gives the new row's Num: with 10 rows stored, the new reading gets Num
			// 11. A failed count returns 0.
			int dataNum = getTableCount(TABLEMAIN_NAME);

			// 数据超过10000条时，删除最前一条数据
			if (dataNum > 10000) {
				// deleteSingleItem removes the row with the smallest meterKey and lowers every Num
				// by one. It opens and closes its own connection, which is why the database is
				// opened only afterwards.
				deleteSingleItem(TABLEMAIN_NAME);
			}
			db = this.getWritableDatabase();
			/**
			 * 参数2是空字符串地址，只有当第三个参数values为null时才有用，当插入空行时，数据库可以
			 * 给空行赋予实际上的值。当values不为空时，空值地址可以指定为null；
			 * 当所有执行成功后，返回插入记录的新行的行号，如果没有成功插入则为-1
			 */
			ContentValues cv = new ContentValues();
			cv.put(FIELD_NUM, ++dataNum);
			cv.put(FIELD_FUN, Fun);
			cv.put(FIELD_DATA, data);
			cv.put(FIELD_UNIT, Unit);
			cv.put(FIELD_TIME, Time);
			cv.put(FIELD_METERID, MeterID);
			cv.put(FIELD_USENAME, UserName);
			cv.put(FIELD_FLAGUPDATE, FlagUpdate);
			cv.put(FIELD_CYCLE, Cycle);
			row = db.insert(TABLEMAIN_NAME, null, cv);
			db.close();
		} catch (Exception e) {
			// On failure, the null text arguments are logged one by one before the error itself,
			// and the connection is closed only if it was opened.
			if (Fun==null) {
				Log.e("==========>" , "FUN 为空值");
			}
			if (Unit==null) {
				Log.e("==========>" , "UNIT 为空值");
			}
			if (Time==null) {
				Log.e("==========>" , "TIME 为空值");
			}
			if (MeterID==null) {
				Log.e("==========>" , "ID 为空值");
			}
			Log.e("==========>" , "存储数据错误！" + e.getMessage());
			if (db!=null&&db.isOpen()) {
				db.close();
			}
			

		}
		return row;
	}

	/*
	 * 批量储存数据
	 */
	public long insertSeries(XYSeries series, String tablename,
			String meterID, String UserName, int Cycle, int FlagUpdate) {
		// 判断表是否已建立，没有建立就重新建下表格
		boolean table = tableIsExist(TABLEMAIN_NAME);
		// The existence check and the inserts use TABLEMAIN_NAME, while the count, the highest Num
		// and the trimming below use the tablename argument.
		if (!table) {
			onCreate(this.getWritableDatabase());
		}
		// 查询数据并获取字段
		int count = 0;
		try {
			// count is the stored rows plus the incoming items, for example 4990 + 20 = 5010,
			// which triggers trimming. If the query fails, count stays 0 and no trimming happens.
			String getleng = "select * from '" + tablename + "'";
			Cursor cursor = selectDB(getleng, null);
			count = cursor.getCount() + series.getItemCount();
			cursor.close();
		} catch (Exception e) {

		}

		// 查询数据序列
		String sql = "select MAX(NUm) Num from " + tablename + " where UserName=?";
		// New items are numbered on from this user's highest Num. With a maximum of 40 and 3
		// items, they get 41, 42 and 43.
		Cursor c = selectDB(sql, new String[] { String.valueOf(UserName) });
		c.moveToFirst();
		int dbnum = c.getInt(0);
		c.close();
		// 开始挨个插入数据项
		SQLiteDatabase db = this.getWritableDatabase();
		// Trimming and every insert share one transaction. If anything throws,
		// setTransactionSuccessful is skipped and endTransaction undoes the whole batch.
		db.beginTransaction();
		long row = 0;
		try {

			// 数据超过5000条时，删除最前的数据并更新序号
			if (count > 5000) {
				// With 20 incoming items, rows with Num 1 to 20 are deleted and every remaining
				// Num drops by 20, so Num 21 becomes 1 and numbering starts at 1 again.
				String sql1 = "delete from " + tablename
						+ " where num>=1 and num<="
						+ series.getItemCount();
				db.execSQL(sql1);
				String sql2 = "update " + tablename + " set Num=Num-"
						+ series.getItemCount();
				db.execSQL(sql2);
			}
			for (int i = 0; i < series.getItemCount(); i++) {
				String fun = series.getFun(i);
				double data = series.getY(i);
				String unit = series.getUnit(i);
				String time = series.getTime(i);
				ContentValues cv = new ContentValues();
				cv.put(FIELD_NUM, ++dbnum);
				cv.put(FIELD_FUN, fun);
				cv.put(FIELD_DATA, data);
				cv.put(FIELD_UNIT, unit);
				cv.put(FIELD_TIME, time);
				cv.put(FIELD_METERID, meterID);
				cv.put(FIELD_USENAME, UserName);
				cv.put(FIELD_FLAGUPDATE, FlagUpdate);
				cv.put(FIELD_CYCLE, Cycle);
				// row ends up holding the id of the last inserted item, or 0 when the series is
				// empty.
				row = db.insert(TABLEMAIN_NAME, null, cv);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The transaction is ended once, below, and rolls back.
		}
		db.endTransaction();
		db.close();
		return row;
	}

	/**
	 * <p>
	 * Function:获取最大循环数
	 * 
	 * @param TableName
	 * @param UserName
	 * @return 最大循环数
	 */
	public int getMaxCycleNum(String TableName, String UserName) {
		int cycle = 0;
		try {
			// The UserName argument is not used in this query, so the maximum covers every user's
			// rows. Any failure returns 0.
			String sql = "select MAX(Cycle) Cycle from " + TableName;
			Cursor c = selectDB(sql, null);
			c.moveToFirst();
			cycle = c.getInt(0);
			c.close();
		} catch (Exception e) {
			
		}
		return cycle;
	}

	// 根据循环次数删除本次循环数据，更新后面数据序号
	public void deleteCycle(String TableName, int Cycle, String UserName) {
		SQLiteDatabase db = null;
		try {
			// The variable named cycle holds the smallest Num in this user's cycle, not a cycle
			// number. It marks where renumbering starts.
			Cursor c = selectDB("select MIN(num) num from " + TableName
					+ " where cycle=" + Cycle + " and UserName=?",
					new String[] { String.valueOf(UserName) });
			c.moveToFirst();
			int cycle = c.getInt(0);
			c.close();
			String where = "UserName=? and " + FIELD_CYCLE
					+ "=?";
			String[] whereValue = { String.valueOf(UserName), Integer.toString(Cycle) };
			db = this.getWritableDatabase();
			int len = db.delete(TableName, where, whereValue);
			// Rows after the deleted block move down by the number deleted. If the cycle held Num
			// 11 to 15, then 5 rows go and Num 16 becomes 11. The update is not limited to this
			// user.
			String sql1 = "update " + TableName + " set Num=Num-" + len
					+ " where num>" + cycle;
			db.execSQL(sql1);
		} catch (Exception e) {
		}
		// Null when the lookup failed before the database was opened.
		if (db != null)
			db.close();
	}

}
