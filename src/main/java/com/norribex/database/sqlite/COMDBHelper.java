package com.norribex.database.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norribex.androidclient.entity.Singleton;

/**
 * Shared helper for one SQLite file. Subclasses fill the table-name fields in their constructors
 * and supply the onCreate that builds those tables. The name fields stay empty strings until
 * something assigns them.
 */
public class COMDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "MultimeterCloud_db";
	private static final int DATABASE_VERSION = 1;
	public String TABLEMAIN_NAME = "";
	public String TABLELOG_NAME = "";
	public String Oscilloscope_MAINTABLEMAIN_NAME = "";
	public String Oscilloscope_DataTABLEMAIN_NAME = "";
	public static final String FIELD_KEY = "meterKey";
	public static final String FIELD_NUM = "Num";
	public static final String FIELD_DATA = "DataValue";
	public static final String FIELD_UNIT = "Unit";
	public static final String FIELD_TIME = "Time";
	public static final String FIELD_METERID = "MeterID";
	public static final String FIELD_USENAME = "UserName";
	public static final String FIELD_FLAGUPDATE = "FlagUpdate";
	public static final String FIELD_DATE = "Date";
	public COMDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Left empty on purpose, because the table names and schemas belong to the subclasses.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops whichever tables this instance has named, then rebuilds them through the subclass
		// onCreate.
		String sql = " DROP TABLE IF EXISTS " + TABLEMAIN_NAME;
		db.execSQL(sql);
		sql = " DROP TABLE IF EXISTS " + Oscilloscope_MAINTABLEMAIN_NAME;
		db.execSQL(sql);
		sql = " DROP TABLE IF EXISTS " + Oscilloscope_DataTABLEMAIN_NAME;
		db.execSQL(sql);
		onCreate(db);
		db.close();
	}

	/**
	 * 增加表
	 * 
	 * @param sql
	 *            设置sql语句，头字符为"create table"
	 * @return true if the record was created or false if failed
	 */
	public boolean addTable(String sql) {
		SQLiteDatabase db = getWritableDatabase();
		boolean state = false;
		try {
			db.execSQL(sql);
			state = true;
		} catch (Exception e) {

		}
		db.close();
		return state;
	}

	/**
	 * 插入单个数据
	 * 
	 * @param sql
	 *            插入语句
	 * @return true if the note was added to the table, otherwise, false
	 */
	public boolean insertSingleItem(String sql) {
		SQLiteDatabase db = getWritableDatabase();
		boolean sate = false;
		try {
			db.execSQL(sql);
			sate = true;
		} catch (Exception e) {
			sate = false;
			db.close();
		}
		db.close();
		return sate;
	}
	/**
	 * 删除表
	 * 
	 * @param tablename
	 *            要删除表的名字
	 * @return true if delete success,otherwise false
	 */
	public boolean delTable(String tablename) {
		SQLiteDatabase db = getWritableDatabase();
		boolean state = false;
		try {
			db.execSQL("DROP TABLE IF EXISTS " + tablename);
			state = true;
		} catch (Exception e) {
			state = false;
			db.close();
		}
		db.close();
		return state;
	}

	/**
	 * <p>
	 * Function:删除指定表格中的最前一条数据
	 * 
	 * @param tablename
	 */
	public void deleteSingleItem(String tablename) {
		int dbnum;
		SQLiteDatabase db = getWritableDatabase();
		// The smallest autoincrement key marks the oldest row.
		String sql2 = "select MIN(meterKey) meterKey from  '" + tablename + "'";
		Cursor c = db.rawQuery(sql2, null);
		c.moveToFirst();
		dbnum = c.getInt(0);
		c.close();
		String where = FIELD_KEY + "=?";
		String[] whereValue = { Integer.toString(dbnum) };
		db.delete(TABLEMAIN_NAME, where, whereValue);
		// Shifts every Num down by one so positions stay contiguous. For example, after Num 1 is
		// removed, Num 2 becomes 1.
		String sql = "update " + tablename + " set Num=Num-1";
		db.execSQL(sql);
		if (db.isOpen()) {
			db.close();
		}
	}
	/**
	 * 更新数据
	 * 
	 * @param sql
	 * @return
	 */
	public boolean updateTable(String sql) {
		SQLiteDatabase db = getWritableDatabase();
		boolean state = false;
		db.beginTransaction();
		try {
			db.execSQL(sql);
			state = true;
		} catch (Exception e) {

		}
		// The transaction commits even when execSQL threw. Only the return value reports the
		// failure.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return state;
	}
	/**
	 * 更新表数据
	 * 
	 * @param sql
	 * @return
	 */
	public boolean updateFlag(String sql) {
		// The Singleton flag marks an update in progress. A caller that finds it set waits once,
		// and the finishing caller's notifyAll wakes it. Every helper locks the Singleton itself,
		// so one helper's notifyAll wakes another's waiter.
		synchronized (Singleton.getInstance()) {
			boolean state = false;
			try {
				Singleton singleton = Singleton.getInstance();
				if (singleton.isIs_SingleUpdate()) {
					Log.e("sqlWait", "sqlWait");
					singleton.wait();
					Log.e("sqlUpdateFlag", "sqlUpdateFlag");
				}
				// If the flag is still set after waking, the statement never runs and false is
				// returned.
				if (!singleton.isIs_SingleUpdate()) {
					singleton.setIs_SingleUpdate(true);
					SQLiteDatabase db = getWritableDatabase();
					db.beginTransaction();
					try {
						db.execSQL(sql);
						state = true;
					} catch (Exception e) {
						state = false;
						SQLiteDatabase.releaseMemory();
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
					singleton.setIs_SingleUpdate(false);
					singleton.notifyAll();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return state;
		}

	}

	/**
	 * 更新表数据
	 * 
	 * @return
	 */
	public int updateByFlag(String TableName, int flag) {
		// Sets FlagUpdate to 0 on every row whose FlagUpdate equals flag. Returns how many rows
		// changed.
		SQLiteDatabase db = getWritableDatabase();
		int num;
		String where = FIELD_FLAGUPDATE + "=?";
		String[] whereValue = { Integer.toString(flag) };
		ContentValues cv = new ContentValues();
		cv.put(FIELD_FLAGUPDATE, 0);
		db.beginTransaction();
		num = db.update(TableName, cv, where, whereValue);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return num;
	}

	/**
	 * 查询表数据
	 * 
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public Cursor selectDB(String sql, String[] selectionArgs) {
		try {

			// Before each query, any missing main table is created by setting its name field and
			// calling onCreate. Only the subclass onCreate runs, so only its own schema is built.
			// The main table's name is put back afterwards, so a DT-99S helper keeps its table.
			boolean dt99stable = tableIsExist("DT99SOscilloscopeMain");
			boolean dt9969table = tableIsExist("DT9969Main");
			if (!dt99stable) {
				Oscilloscope_MAINTABLEMAIN_NAME = "DT99SOscilloscopeMain";
				onCreate(getWritableDatabase());

			}

			if (!dt9969table) {
				String mainName = TABLEMAIN_NAME;
				TABLEMAIN_NAME = "DT9969Main";
				onCreate(getWritableDatabase());
				TABLEMAIN_NAME = mainName;
			}
		} catch (Exception e) {

		}
		// The database stays open so the returned cursor can be read. The caller must close the
		// cursor.
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
		} catch (Exception e) {
			Log.e("=================>", "错误代码" + e.getMessage());

		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {

		}
		// Null when the query threw.
		return cursor;
	}

	/**
	 * 返回该表的数据量
	 * 
	 * @return table count
	 */
	public int getTableCount(String tablename) {
		// Returns 0 when the table is missing or the query fails. Every row is loaded just to
		// count them.
		int count = 0;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(tablename, null, null, null, null, null,
					null, null);
			count = cursor.getCount();
			cursor.close();
			db.close();
		} catch (Exception e) {
		}
		return count;
	}

	/**
	 * 检测表是否存在
	 * 
	 * @param tableName
	 * @return
	 */
	public boolean tableIsExist(String tableName) {
		boolean result = false;
		// A null name means false. Other names are trimmed and matched exactly against
		// sqlite_master.
		if (tableName == null) {
			return false;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			String sql = "select count(*) as c from sqlite_master where type ='table' "
					+ "and name =? ";
			try {
				cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			} catch (Exception e) {
			}
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if ( count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.getMessage();
			cursor.close();
		}
		cursor.close();
		db.close();
		return result;
	}
}
