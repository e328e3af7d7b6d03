/*
 * Background poller that, while isrun holds, checks connectivity on each pass, broadcasts "true"
 * or "false" on ACTION_NETWORK, and when online uploads pending readings for the logged-in user.
 * Pending rows (FlagUpdate=1) are read from the SQLite table for the current meter type, turned
 * into UpMultimeterDatas, marked FlagUpdate=2 by updateDataBase, and then passed to
 * PublicUploadImpl.addMeterMapValue. connectionChange sets PublicUploadImpl.UPLOADNUM for the
 * connection type before any upload. StopConnectionThread ends the loop at its next check.
 */
package com.norribex.androidclient.thread;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.norribex.androidclient.Impl.MultiMeterImpl;
import com.norribex.androidclient.Impl.PublicUploadImpl;
import com.norribex.androidclient.Interface.MultiMeterInterface;
import com.norribex.androidclient.MultimeterCloud.Metermenu;
import com.norribex.androidclient.MultimeterCloud.Splash;
import com.norribex.androidclient.entity.UpMultimeterDatas;
import com.norribex.database.sqlite.COMDBHelper;
import com.norribex.database.sqlite.DT9969DBHelper;
import com.norribex.database.sqlite.DT99SDBHelper;

import java.util.List;

public class ConnectionThread extends Thread {
	// 监听网络状态的标记
	public static int flag = 0;
	Context context;
	public static String ACTION_NETWORK = "com.norribex.androidclient";
	private static final int UpdateFlag = 1;
	/** 线程循环开关 **/
	public static volatile boolean isrun = true;
	/** sql获取数据开关  **/
	public static boolean issqlThread = true;
	/** 9969 sql获取数据开关 **/
	public static boolean is_9969Thread = true; 
	/** 99s sql获取数据开关 **/
	public static boolean is_99sThread = true; 
	
	public static boolean isAuto = true;
	private static final String PLD_MultiMETER_0231 = "PLD_MultiMETER_0231";
	public ConnectionThread(Context c) {
		context = c;
		// Resets the shared switch, so creating a new thread turns the loop back on even after an
		// earlier stop.
		isrun = true;
	}
	public void StopConnectionThread() {
		// isrun is volatile and static, so the loop running in another thread sees this write, and
		// every instance stops at its next check.
		isrun = false;
	}

	int num = 0;

	@Override
	public void run() {
		
		// Each pass waits 5 s and then 3 s, about 8 s in all; if an exception skips the first
		// sleep, the pass waits only 3 s.
		while (isrun) {	
			try {
			boolean b = connectionChange();
			Log.e("thread===", "ConnectionThread");
			
				if (!b) {
					Intent broadcastintent = new Intent();
					broadcastintent.setAction(ACTION_NETWORK);
					broadcastintent.putExtra("message", "false");
					context.sendBroadcast(broadcastintent);
				} else {

					// 有网络链接 可获取sql中的数据  并上传
					Intent broadcastintent = new Intent();
					broadcastintent.setAction(ACTION_NETWORK);
					broadcastintent.putExtra("message", "true");
					context.sendBroadcast(broadcastintent);
					//判断用户是否空
					String userName = Splash.ul_user.getUserName();	
					// issqlThread is a static switch; while it is false, each pass still
					// broadcasts the network status but skips the database read and the upload.
					if (issqlThread) {
						MultiMeterInterface multiMeterImpl = new MultiMeterImpl();
						if (userName == null || userName.equals("")) {
						} else {
							String metertype=Metermenu.meterType;
							List<UpMultimeterDatas> arrayList = null;
							// 转义单引号，防止SQL注入
							String safeUserName = userName.replace("'", "''");
						
						if (metertype.equals("DT-9969")) {
							DT9969DBHelper dbHelper = new DT9969DBHelper(context);
							// Rows with FlagUpdate=1 are pending; updateDataBase then sets them to
							// 2, so the next pass does not select them again.
							String sql = "select * from " + dbHelper.TABLEMAIN_NAME + " where FlagUpdate=" + UpdateFlag + " and UserName='" + safeUserName + "'";
							Cursor cursor = dbHelper.selectDB(sql, null);
							if (cursor != null) {
								arrayList = multiMeterImpl.getMeterDatas(cursor, userName,metertype);
								updateDataBase(dbHelper, arrayList);
								PublicUploadImpl impl = new PublicUploadImpl(context);
								if (arrayList.size() != 0) {
									impl.addMeterMapValue(PLD_MultiMETER_0231, arrayList, dbHelper, -1);									
								}
							}
							dbHelper.close();
						}
						if (metertype.equals("DT-99S")) {
							
							DT99SDBHelper dt99DBHelper = new DT99SDBHelper(context);
							is_9969Thread = false;	
							is_99sThread = true;
							String sql99s = "select * from " + dt99DBHelper.TABLEMAIN_NAME + " where FlagUpdate=" + UpdateFlag + " and UserName='" + safeUserName + "'";
							Cursor cursor = dt99DBHelper.selectDB(sql99s, null);
							if (cursor != null) {
								
								arrayList = multiMeterImpl.getMeterDatas(cursor, userName,metertype);	
								if (!cursor.isClosed()) {
									cursor.close();
								}
								
								// Rows are marked as sent before addMeterMapValue runs, so if that
								// call fails, this loop does not make them pending again.
								updateDataBase(dt99DBHelper, arrayList);
								
								PublicUploadImpl impl = new PublicUploadImpl(context);
								if (arrayList.size() != 0) {
									impl.addMeterMapValue(PLD_MultiMETER_0231, arrayList, dt99DBHelper, -1);		
								}
							}
							dt99DBHelper.close();
						}
                     }
					}

				}

				Thread.sleep(5000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				Thread.sleep(3000);

			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	}
	//更新数据库上传标志位
		public void updateDataBase(COMDBHelper dbHelper,List<UpMultimeterDatas> arrayList) {
			//上传的meterKey
			String updateKeys = "";
			// Builds an SQL IN list from the meter keys: keys 4, 7 and 9 give "(4,7,9)". An empty
			// list leaves updateKeys empty, and then no update runs.
			if (arrayList.size() > 0) {
				updateKeys = "(";
			}
			for (int j = 0; j < arrayList.size(); j++) {
				if (j == arrayList.size()-1) {
					updateKeys = updateKeys + arrayList.get(j).getMeterKey() + ")";
				} else {
					updateKeys = updateKeys + arrayList.get(j).getMeterKey() + ",";
				}
			}
			if (!updateKeys.equals("")) {
				String sqlUpdate = "update " + dbHelper.TABLEMAIN_NAME + " set FlagUpdate =2 where meterKey in " + updateKeys;
				dbHelper.updateFlag(sqlUpdate);//UPDATE SQL
				// Closes the helper inside this method; callers also close it after this returns.
				dbHelper.close();
			}

		}
	// 检查网络设置
	public boolean connectionChange() {
		boolean vaildnet = false;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = connectivity.getActiveNetworkInfo();
		// Any available active network counts as online, and the type only selects UPLOADNUM: 1000
		// for Wi-Fi, 2000 for mobile, 500 for anything else.
		if (net != null && net.isAvailable()) {
			if (net.getType() == ConnectivityManager.TYPE_WIFI) {

				PublicUploadImpl.UPLOADNUM=1000;//WIFI状态 上传数据条数
				
				vaildnet = true;
			} else if (net.getType() == ConnectivityManager.TYPE_MOBILE) {// 网络移动
				  
				PublicUploadImpl.UPLOADNUM=2000;
			} else {
				PublicUploadImpl.UPLOADNUM=500;
			}
			
			vaildnet = true;

		} else {
			vaildnet = false;
		}
		return vaildnet;
	}
	//判断 service 是否启动
	public boolean isWorked() {
		// Scans at most 30 running services and matches NetworkService by its full class name.
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().toString()
					.equals("com.norribex.androidclient.services.NetworkService")) {
				return true;
			}
		}
		return false;
	}
}
