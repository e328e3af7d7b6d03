/*
 * Lists the oscilloscope groups and DT-99S cycles saved in the two local SQLite helpers, and lets
 * the user open, delete or upload each one. onCreate shows a spinner dialog and starts a loader
 * thread that fills the static listItem rows, then posts message 6 so the handler attaches the
 * adapter on the UI thread. A tap opens a curve screen for the row, and a long press offers delete
 * or upload. An upload records the chosen row in the static Chick* fields, relabels it "Uploading
 * 0%" and runs myThread, which hands the stored rows to PublicUploadImpl.addMeterMapValue together
 * with the row position. Progress and outcome come back as handler messages and through the static
 * UP* lists that the row builders read.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.norribex.androidclient.DrawCurver.Multimeter;
import com.norribex.androidclient.Impl.MultiMeterImpl;
import com.norribex.androidclient.Impl.PublicUploadImpl;
import com.norribex.androidclient.Interface.MultiMeterInterface;
import com.norribex.androidclient.Interface.PublicUploadInterface;
import com.norribex.androidclient.entity.UpMultimeterDatas;
import com.norribex.androidclient.entity.WaveInfo;
import com.norribex.androidclient.entity.WaveInfoData;
import com.norribex.database.sqlite.DT99SDBHelper;
import com.norribex.database.sqlite.OscilloscopeDBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Screen that lists saved meter recordings; its list rows and upload bookkeeping are static
 * fields, so they outlive a single instance of the activity.
 */
public class LogdingTD99SData extends Activity {

	public static SimpleAdapter listItemAdapter;
	/**
	 * Rows shown by listItemAdapter, each keyed by ItemImage, ItemTitle, ItemText and
	 * listviewUser; the position in this list is also the context-menu group id and the RowID
	 * given to an upload.
	 */
	public static ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * ChickTime, ChickTitle and ChickItemNum hold the row picked for upload, so handler cases 0
	 * and 5 can rebuild or reset it later.
	 */
	public static String ChickTime = "";
	public static String ChickTitle = "";
	public static int ChickItemNum = -1;
	public static int notification_id = 15173716;
	public static int packnownum = 0;
	public static int packSize = 0;
	/**
	 * Parallel lists indexed together per upload entry: UPPackGrop holds a list position,
	 * UPPackSize the total packs and UPNowPacknum the packs sent so far, as uploadingEntry reads
	 * them.
	 */
	public static List<String> UPmeterID = new ArrayList<String>();
	public static List<Integer> UPPackSize = new ArrayList<Integer>();
	public static List<Integer> UPPackGrop = new ArrayList<Integer>();
	public static List<Integer> UPNowPacknum = new ArrayList<Integer>();
	public static int progress = 0;

	/**
	 * Static, so the loader and upload threads post to it and its callbacks run on the UI thread.
	 */
	public static Handler h;

	DT99SDBHelper dt99sdb;
	ListView list;

	/**
	 * Localised texts read from resources in onCreate.
	 */
	String loadserver = "", back = "", historydata = "", contextmenu = "",
			deletedata = "", uploaddata = "", deletedsuccessfully = "",
			datafailed = "", localQSL = "", UploadFlag = "", UploadNowFlag = "",
			UploadSuccess = "", UploadFail = "", isUploadNow = "";
	ProgressDialog pDialog = null;
	String formattime = "";

	private OscilloscopeDBHelper db;
	/**
	 * TableName is set just before each query and is read again by myThread when it runs, so its
	 * value depends on the last branch taken.
	 */
	String TableName, HistoryNum, tpye;
	/**
	 * Set by the two row builders; both true means neither table had data, which adds the
	 * placeholder row.
	 */
	boolean addDT99Sitemdataisnull = true;
	boolean addDT99SReadtimedataisnull = true;

	String FilterStr = "";

	/**
	 * Cycle or group number of the row being uploaded; myThread queries with this field, not with
	 * its own copy.
	 */
	int CycleNum = 0;

	private RemoteViews view = null;

	private NotificationManager manager = null;

	private Intent intent = null;

	private PendingIntent pIntent = null;

	boolean setshownot = false;

	/**
	 * Set when a long press is refused during an upload, so that the next item click is swallowed
	 * and not treated as a tap.
	 */
	boolean islongchick = false;

	boolean isUpsuccessful = false;

	/**
	 * Cleared by the dialog's Cancel button so the loader thread does not post message 6 to a
	 * finished activity.
	 */
	boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadingdata);

		loadserver = getResources().getString(R.string.menuServerData);
		back = getResources().getString(R.string.menuBack);

		historydata = getResources().getString(R.string.loadingdatahistory);
		contextmenu = getResources().getString(R.string.loadingdataContextMenu);
		deletedata = getResources().getString(R.string.loadingdataDeleteData);
		uploaddata = getResources().getString(R.string.loadingdataUploadData);

		deletedsuccessfully = getResources().getString(
				R.string.loadingdataDeletedsuccessfully);
		datafailed = getResources().getString(R.string.lodaingdataDatafailed);
		localQSL = getResources().getString(R.string.localQSL);
		UploadFlag = getResources().getString(R.string.UploadFlag);
		UploadNowFlag = getResources().getString(R.string.UploadNowFlag);
		UploadSuccess = getResources().getString(R.string.UploadSuccess);
		UploadFail = getResources().getString(R.string.UploadFail);

		formattime = getResources().getString(R.string.formattime);
		isUploadNow = getResources().getString(R.string.isUploadNow);

		// Both helpers must exist before the loader thread starts, because it queries them off the
		// UI thread.
		db = new OscilloscopeDBHelper(LogdingTD99SData.this);
		dt99sdb = new DT99SDBHelper(getApplicationContext());
		dt99sdb.gettable();
		// tpye and HistoryNum hold bundle key names; HistoryNum is the key under which the cycle
		// number is passed on.
		tpye = "MeterType";
		HistoryNum = "HistoryNum";
		// ===============动态成生Listview===================

		list = (ListView) findViewById(R.id.loadview);
		// The adapter wraps the static listItem, but it is only attached to the ListView in
		// handler case 6, after loading has finished.
		listItemAdapter = new SimpleAdapter(LogdingTD99SData.this, listItem, // 数据源
				R.layout.list_items, // ListItem的XML布局实现
				new String[] { "ItemImage", "ItemTitle", "ItemText",
						"listviewUser" }, new int[] { R.id.ItemImage,
						R.id.ItemTitle, R.id.ItemText, R.id.listviewUser });

		
		// Messages from worker threads: 0 shows the upload-failed toast and resets the selected
		// row state, 1 shows the success toast, 3 and 4 only toggle isUpsuccessful, 5 puts the
		// selected row back to the not-uploaded label, and 6 closes the loading dialog and shows the
		// list once the loader has filled it.
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					pDialog.cancel();
					ChickItemNum = 0;
					ChickTime = "";
					Toast.makeText(getApplicationContext(), UploadFail,
							Toast.LENGTH_LONG).show();
					break;
				case 1:
					pDialog.cancel();
					Toast.makeText(getApplicationContext(), UploadSuccess,
							Toast.LENGTH_LONG).show();
					break;
				case 3:
					isUpsuccessful = false;
					Log.e("===========>", "更新进度" + packSize + "    "
							+ packnownum);

					break;
				case 4:
					Log.e("=============>", "取消状态栏");
					isUpsuccessful = true;
					break;
				case 5:
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemImage", R.drawable.graphicon);
					map.put("ItemTitle", ChickTitle);
					map.put("ItemText", ChickTime);
					map.put("listviewUser", UploadFlag);
					listItem.set(ChickItemNum, map);
					listItemAdapter.notifyDataSetChanged();
					break;
				case 6:
					pDialog.cancel();
					list.setAdapter(listItemAdapter);
					break;
				}
			}
		};

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A swallowed click only resets the flag; the next tap opens the row again.
				if (islongchick) {
					islongchick = false;
				} else {
					try {
						Multimeter.series1.clear();
						Multimeter.series2.clear();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();

						// The title carries the type and number together: "Oscilloscope12" gives
						// the type "Oscilloscope" and the number 12 once digits or non-digits are
						// stripped. A title with no digits makes Integer.valueOf throw, and the
						// empty catch ends the click without opening anything.
						String str = listItem.get(arg2).get("ItemTitle")
								.toString();

						String username = listItem.get(arg2).get("listviewUser")
								.toString();
						String StrTime = listItem.get(arg2).get("ItemText")
								.toString();
						// For oscilloscope rows ItemText is "DEL_BStatus time", so the text before
						// the first space is the status that chooses FFT or plain data in
						// getSqliteOSCdata.
						String del_bs = StrTime.substring(0,
								StrTime.indexOf(" "));
						// 取出Title中的数据提取出Oscilloscope
						String curvertype = str.replaceAll("\\d", "");
						int CycleNum = Integer.valueOf(str.replaceAll("\\D",
								""));
						// An empty label marks a row stored under the logged-in user's name, and
						// any label marks local data stored with UserName ''. This maps the label
						// back to the stored owner.
						if (username.length() < 1) {
							username = Splash.ul_user.getUserName();
						} else {
							username = "";
						}

						// The oscilloscope series must be cleared beforehand (done at the top of
						// this block), because getSqliteOSCdata only appends to them.
						if (curvertype.equals("Oscilloscope")) {
							TableName = db.Oscilloscope_MAINTABLEMAIN_NAME;
							intent.setClass(getApplicationContext(),
									OscilloscopeCurver.class);
							getSqliteOSCMaindata(CycleNum, username);
							getSqliteOSCdata(CycleNum, "", del_bs);
							// getSqliteOSCMaindata leaves OscilloscopeResolve99s.Time unchanged
							// when it finds no row, so an empty Time here stops the click without
							// opening a screen.
							if (OscilloscopeResolve99s.Time.equals("")) {
								return;
							}

						} else {
							TableName = dt99sdb.TABLEMAIN_NAME;
							bundle.putString("MeterType", "DT-99S");
							intent.setClass(getApplicationContext(),
									DT9969Curver.class);
						}

						// The curve screen receives the number, resolved owner, time text and
						// table, with IsLoacl marking the data as local.
						bundle.putInt(HistoryNum, CycleNum);
						bundle.putString("LoadUserName", username);
						bundle.putString("StrTime", StrTime);
						bundle.putString("TableName", TableName);
						bundle.putBoolean("IsLoacl", true);
						intent.putExtras(bundle);
						startActivity(intent);

					} catch (Exception e) {
					}

				}
			}

		});

		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

				// info.position is the row's index in listItem, and it is passed on as the group
				// id of each menu item.
				String str = listItem.get(info.position).get("listviewUser")
						.toString();
				// A row whose label is "Uploading n%" for any n below 100 gets no menu items, only
				// a toast.
				if (str.contains("Uploading") && !str.equals("Uploading 100%")) {
					Toast.makeText(getApplicationContext(), isUploadNow,
							Toast.LENGTH_LONG).show();
					// Set so the click that may follow this long press does nothing.
					islongchick = true;
				} else {
					menu.setHeaderTitle(contextmenu);
					// Item id 0 is delete and item id 1 is upload; onContextItemSelected switches
					// on these ids.
					menu.add(info.position, 0, 0, deletedata);
					// A label longer than one character marks a local, not yet uploaded row, and
					// uploading also needs a logged-in user.
					if (str.length() > 1 && !str.equals("Uploading 100%")) {
						if (!Splash.ul_user.getUserName().equals("")) {
							menu.add(info.position, 1, 0, uploaddata);
						}

					}
				}

			}

		});

		try {
			// listItem is static, so rows from an earlier instance are dropped before reloading.
			listItem.clear();
			flag = true;
			pDialog = new ProgressDialog(LogdingTD99SData.this);
			// The dialog is created and shown before the loader thread starts, because handler
			// case 6 cancels it.
			isloadingwebdata(UploadNowFlag);
			Thread Loaddata = new loaddata();
			Loaddata.start();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), datafailed,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The upload entry of the row about to be added, or -1 when it is not uploading. UPPackGrop
	 * holds list positions, and the newest entry for a position counts while it has packages left.
	 */
	int uploadingEntry() {
		// listItem.size() is the position the next row will take, because callers check before
		// adding. For example, with UPPackGrop [2, 5, 2] and two rows already added, entry 2 is
		// used, and the row counts as uploading while UPNowPacknum[2] is below UPPackSize[2].
		int idnum = UPPackGrop.lastIndexOf(listItem.size());
		return idnum != -1 && UPNowPacknum.get(idnum) < UPPackSize.get(idnum) ? idnum : -1;
	}

	/**
	 * 添加集合中数据
	 */
	public void addDT99Sitemdata() {
		TableName = db.Oscilloscope_MAINTABLEMAIN_NAME;
		// Rows for the logged-in user or for UserName '', with the named user first because of the
		// descending order.
		String sql = "select distinct GroupNum,UserName from " + TableName
				+ " where UserName='" + Splash.ul_user.getUserName()
				+ "'or UserName='' order by UserName desc ";
		Cursor c = db.selectDB(sql, null);
		List<Integer> cdata = new ArrayList<Integer>();
		List<String> cusername = new ArrayList<String>();
		List<Integer> tempcycle = new ArrayList<Integer>();

		if (c.moveToFirst())
			do {
				cdata.add(c.getInt(0));
				cusername.add(c.getString(1));
			} while (c.moveToNext());
		for (int i = 0; i < cdata.size(); i++) {
			// tempcycle keeps each GroupNum once. When the same number exists for the user and for
			// '', only the user's row (listed first) becomes a list item.
			if (!tempcycle.contains(cdata.get(i))) {
				tempcycle.add(cdata.get(i));
				sql = "select * from " + TableName + " where GroupNum="
						+ String.valueOf(cdata.get(i)) + " and UserName='"
						+ cusername.get(i) + "'";
				Cursor cur = db.selectDB(sql, null);
				// Only the first row of the group supplies the time and status shown.
				cur.moveToFirst();
				String firsttime = getSqliteTime(cur);
				String Del_B = cur.getString(cur.getColumnIndex("DEL_BStatus"));
				String username = cur.getString(cur
						.getColumnIndex("UserName"));
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The title is "Oscilloscope" followed by the group number, which onItemClick and
				// onContextItemSelected parse back apart.
				map.put("ItemTitle", "Oscilloscope" + String.valueOf(cdata.get(i)));
				map.put("ItemText", Del_B + " " + firsttime);
				// UserName '' is local data; it gets the upload label, or "Uploading 0%" while an
				// upload entry for this position still has packs left.
				if (username.equals("")) {
					map.put("ItemImage", R.drawable.graphicon);
					if (uploadingEntry() != -1) {
						map.put("listviewUser", "Uploading 0%");
					} else {
						map.put("listviewUser", UploadFlag);
					}

				} else {
					map.put("listviewUser", "");
					map.put("ItemImage", R.drawable.uploadimageok);
				}

				cur.close();

				listItem.add(map);
			}
		}
		// Both cursors and the helper are closed here, so the next query depends on selectDB
		// reopening the database.
		c.close();
		db.close();
		if (cdata.size() == 0)
			addDT99Sitemdataisnull = true;
		else
			addDT99Sitemdataisnull = false;

		tempcycle.clear();
		cusername.clear();
		cdata.clear();
	}

	/**
	 * 添加集合中数据 对应的 位置
	 */
	public void addDT99SReadtimedata() {
		TableName = dt99sdb.TABLEMAIN_NAME;
		// Same shape as addDT99Sitemdata, keyed by cycle in the DT-99S table, and run after it, so
		// these rows come after the oscilloscope rows.
		String sql = "select distinct cycle,UserName from " + TableName
				+ " where UserName='" + Splash.ul_user.getUserName()
				+ "'or UserName='' order by UserName desc ";

		Cursor c = dt99sdb.selectDB(sql, null);
		List<Integer> cdata = new ArrayList<Integer>();
		List<String> cusername = new ArrayList<String>();
		List<Integer> tempcycle = new ArrayList<Integer>();

		if (c.moveToFirst())
			do {
				cdata.add(c.getInt(0));
				cusername.add(c.getString(1));
			} while (c.moveToNext());

		for (int i = 0; i < cdata.size(); i++) {
			if (!tempcycle.contains(cdata.get(i))) {
				tempcycle.add(cdata.get(i));

				sql = "select * from " + TableName + " where Cycle="
						+ cdata.get(i) + " and UserName='" + cusername.get(i)
						+ "'";
				Cursor cur = dt99sdb.selectDB(sql, null);
				// The row count gives the last position, so the item text spans from the first to
				// the last stored time.
				int len = cur.getCount();
				cur.moveToFirst();
				String firsttime = getSqliteTime(cur);
				cur.moveToPosition(len - 1);
				String lastTime = getSqliteTime(cur);
				String username = cur.getString(cur
						.getColumnIndex("UserName"));
				cur.close();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemTitle", historydata + cdata.get(i));
				// The text holds the first and last times joined by "------".
				map.put("ItemText", firsttime + "------" + lastTime);
				// This branch sets the same owner labels as the oscilloscope rows, but shows the
				// real percentage from the upload entry instead of 0%.
				if (username.equals("")) {
					map.put("ItemImage", R.drawable.graphicon);
					int idnum = uploadingEntry();
					if (idnum != -1) {
						/**
						 * 如果上传的位置包含进行改数据，则进行计算改数据上传进度。
						 */
						// Upload progress as a whole percentage, truncated: 30 of 120 packs sent
						// gives 25%.
						int sice = (int) (((double) UPNowPacknum.get(idnum) / (double) UPPackSize
								.get(idnum)) * 100);
						map.put("listviewUser", "Uploading " + sice + "%");
					} else {
						map.put("listviewUser", UploadFlag);
					}

				} else {
					map.put("listviewUser", "");
					map.put("ItemImage", R.drawable.uploadimageok);
				}

				listItem.add(map);
			}
		}
		c.close();
		dt99sdb.close();
		if (cdata.size() == 0)
			addDT99SReadtimedataisnull = true;
		else
			addDT99SReadtimedataisnull = false;

		tempcycle.clear();
		cusername.clear();
		cdata.clear();
	}

	public String getSqliteTime(Cursor c) {
		// Stored times are parsed as "yyyy-MM-dd HH:mm:ss" and reformatted with the localised
		// formattime pattern. If parsing fails, the raw stored text is returned.
		String time = c.getString(c.getColumnIndex("Time"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat(formattime);
		try {
			Date date = sdf.parse(time);
			time = sdf1.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Loads the first main-table row of a group into the static OscilloscopeResolve99s fields,
	 * which the curve screen and the oscilloscope upload then read. When no row matches, the
	 * exception is swallowed and the fields keep their earlier values.
	 */
	public void getSqliteOSCMaindata(int groupnum, String username) {

		String sql = "select * from " + TableName + " where GroupNum="
				+ groupnum + " and UserName='" + username + "'";
		Cursor c = db.selectDB(sql, null);
		c.moveToFirst();
		try {
			String time = c.getString(c.getColumnIndex("Time"));
			String del_bStatus = c.getString(c.getColumnIndex("DEL_BStatus"));
			int page = c.getInt(c.getColumnIndex("Page"));
			String Vp_p = c.getString(c.getColumnIndex("Vp_p"));
			String Vpp = c.getString(c.getColumnIndex("Vpp"));
			String frequency = c.getString(c.getColumnIndex("Frequency"));
			String samplingRate = c.getString(c.getColumnIndex("SamplingRate"));
			String speedsign = c.getString(c.getColumnIndex("SpeedSign"));
			int triggerIco = c.getInt(c.getColumnIndex("TriggerIco"));
			String bulumeterID = c.getString(c.getColumnIndex("MeterID"));
			OscilloscopeResolve99s.Time = time;
			OscilloscopeResolve99s.OscilloscopeStatus = del_bStatus;
			OscilloscopeResolve99s.page = page;
			OscilloscopeResolve99s.Vp_p = Vp_p;
			OscilloscopeResolve99s.Vpp = Vpp;
			OscilloscopeResolve99s.Frequency = frequency;
			OscilloscopeResolve99s.SamplingRate = samplingRate;
			OscilloscopeResolve99s.SpeedSign = speedsign;
			OscilloscopeResolve99s.TriggerIco = triggerIco;
			OscilloscopeResolve99s.OscMeterID = bulumeterID;
		} catch (Exception e) {
		}
	}

	/**
	 * Appends a group's samples to the Multimeter series, with x counting up from 1. With status
	 * "FFT", rows marked 'return' first go to series2 along with their frequency, and rows marked
	 * 'FFT' go to series1. Otherwise only rows with an empty FFTStatus go to series1.
	 */
	public void getSqliteOSCdata(int groupnum, String username, String fftStatus) {
		try {
			String s = "";
			if (fftStatus.equals("FFT")) {
				s = "FFT";
				String sql = "select DataValue,FreqValue from "
						+ db.Oscilloscope_DataTABLEMAIN_NAME
						+ " where GroupNum=" + groupnum + " and UserName='"
						+ username + "'and FFTStatus='return'";
				Cursor c = db.selectDB(sql, null);
				String strva = "";
				int x = 0;
				if (c.moveToFirst()) {
					do {
						x++;
						// A stored value of 10000 is tagged "OL" on its series2 point.
						if (c.getInt(0) == 10000.0) {
							strva = "OL";
						} else {
							strva = "";
						}
						Multimeter.series2.add(x, c.getDouble(0), "", "",
								c.getString(1) + "", strva);
					} while (c.moveToNext());
				}
				c.close();
			}

			String sql = "select DataValue from "
					+ db.Oscilloscope_DataTABLEMAIN_NAME + " where GroupNum="
					+ groupnum + " and UserName='" + username
					+ "'and FFTStatus='" + s + "'";
			Cursor c = db.selectDB(sql, null);
			int x = 0;
			if (c.moveToFirst()) {
				do {
					x++;
					Multimeter.series1.add(x, c.getDouble(0));

				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {

			// Delete: the owner is worked out from the label as in onItemClick, then the row is
			// removed from the matching table and from the list.
			if (item.getItemId() == 0) {
				String str = listItem.get(item.getGroupId()).get("ItemTitle")
						.toString();
				int CycleNum = Integer.valueOf(str.replaceAll("\\D", ""));
				// A labelled row is local data, stored with UserName '', as in onItemClick.
				String owner = listItem.get(item.getGroupId()).get("listviewUser")
						.toString().length() < 1 ? Splash.ul_user.getUserName() : "";
				if (str.replaceAll("\\d", "").equals("Oscilloscope")) {
					TableName = db.Oscilloscope_MAINTABLEMAIN_NAME;
					db.delOscilloscopeGroup(owner, CycleNum);
				} else {
					TableName = dt99sdb.TABLEMAIN_NAME;
					dt99sdb.deleteCycle(TableName, CycleNum, owner);
				}

				Toast.makeText(getApplicationContext(),
						str + "\r\n" + deletedsuccessfully, Toast.LENGTH_SHORT)
						.show();
				// Removing the row shifts later positions down by one, while the UPPackGrop
				// positions are left as they are.
				listItem.remove(item.getGroupId());
				listItemAdapter.notifyDataSetChanged();

			}

			if (item.getItemId() == 1) {
				// Upload: the title, text and position go into the static Chick* fields so the
				// handler can rebuild or reset this row.
				list.setAdapter(listItemAdapter);
				ChickTitle = listItem.get(item.getGroupId()).get("ItemTitle")
						.toString();
				// Sets the CycleNum field, not a local, because myThread reads it when it runs.
				CycleNum = Integer
						.valueOf(ChickTitle.replaceAll("\\D", "").toString());
				ChickTime = listItem.get(item.getGroupId()).get("ItemText")
						.toString();
				ChickItemNum = item.getGroupId();
				String chickname = listItem.get(item.getGroupId())
						.get("listviewUser").toString();

				String curvertype = ChickTitle.replaceAll("\\d", "");

				// Only rows with a label, meaning local data, are uploaded. The owner becomes ''
				// to match how such rows are stored.
				if (chickname.length() > 1) {
					chickname = "";
					// For oscilloscope rows the main row is loaded into OscilloscopeResolve99s
					// first, then TableName moves to the data table that myThread queries.
					if (curvertype.equals("Oscilloscope")) {
						TableName = db.Oscilloscope_MAINTABLEMAIN_NAME;
						getSqliteOSCMaindata(CycleNum, chickname);
						TableName = db.Oscilloscope_DataTABLEMAIN_NAME;
					} else {
						TableName = dt99sdb.TABLEMAIN_NAME;
					}
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemImage", R.drawable.graphicon);
					map.put("ItemTitle", ChickTitle);
					map.put("ItemText", ChickTime);
					// The row is relabelled at once, so a long press during the upload is refused
					// by the context-menu listener.
					map.put("listviewUser", "Uploading 0%");
					listItem.set(ChickItemNum, map);
					list.setSelection(ChickItemNum);
					listItemAdapter.notifyDataSetChanged();
					Log.e("=====================>", "listview创建线程");
					// The position is passed as RowID so the uploader can tie its progress to this
					// row.
					final Thread m = new myThread(CycleNum, ChickItemNum);
					m.start();
				}
			}

		} catch (Exception e) {
			Log.e("================>", e.getMessage());
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both options appear only when a user is logged in; item 0 opens the server history and
		// item 1 closes the screen.
		if (!Splash.ul_user.getUserName().equals("")) {
			menu.addSubMenu(0, 0, 0, loadserver).setIcon(R.drawable.icohistory);
			menu.add(0, 1, 0, back).setIcon(R.drawable.icoback);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			if (Splash.ul_user.getUserName() == null
					| Splash.ul_user.getUserName().equals("")) {
				Toast.makeText(getApplicationContext(), "Please Login!",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The history screen is told the meter type is DT-99S.
				bundle.putString("MeterType", "DT-99S");
				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(), SetHistoryTime.class);
				startActivity(intent);
			}

			break;
		case 1:
			finish();
			break;
		}
		return true;
	}

	/**
	 * Configures and shows the shared pDialog, so pDialog must be created first. Cancel clears
	 * flag, so the loader skips message 6, and then closes the activity.
	 */
	void isloadingwebdata(String message) {
		pDialog.setMessage(message);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setIcon(R.drawable.icon);
		pDialog.setTitle("Info");

		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				flag = false;
				finish();
			}
		});
		pDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听到返回按钮点击事件
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 按下的如果是BACK，同时没有重复
			try {
				// setshownot is only set here before the activity finishes.
				setshownot = true;
			} catch (Exception e) {
			}

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fills listItem off the UI thread with oscilloscope rows first, then DT-99S rows. The adapter
	 * is attached only when message 6 arrives, after filling is done.
	 */
	class loaddata extends Thread {
		@Override
		public void run() {
			addDT99Sitemdata();
			addDT99SReadtimedata();
			// The placeholder row holds only the localQSL title and no image.
			if (addDT99Sitemdataisnull && addDT99SReadtimedataisnull) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemTitle", localQSL);
				map.put("ItemText", "");
				map.put("listviewUser", "");
				listItem.add(map);
			}
			// Skipped after Cancel, so the handler never touches a dismissed dialog.
			if (flag) {
				Message msg = new Message();
				msg.what = 6;
				h.sendMessage(msg);
				super.run();
			}
		}
	};

	/**
	 * 创建子线程,修改相对的位置的字段
	 * 
	 */
	class myThread extends Thread {

		/**
		 * updatCycleNum only appears in log tags; the queries below use the activity's CycleNum
		 * and TableName as they stand when run starts.
		 */
		int updatCycleNum = 0, RowID = 0;
		Cursor cur = null;

		public myThread(int hisnum, int chicknum) {
			super();
			RowID = chicknum;
			this.updatCycleNum = hisnum;
		}

		@Override
		public void run() {
			Log.e("==========>" + updatCycleNum, "线程上传线程ID:"
					+ Thread.currentThread().getName());
			// The type again comes from the static ChickTitle with its digits removed.
			if (ChickTitle.replaceAll("\\d", "").equals("Oscilloscope")) {
				// 示波器

				try {
					// TableName is the oscilloscope data table at this point, as set in
					// onContextItemSelected.
					String sql = "select * from " + TableName
							+ " where GroupNum=" + CycleNum;
					cur = db.selectDB(sql, null);
					PublicUploadInterface oscup = new PublicUploadImpl(
							LogdingTD99SData.this.getApplicationContext());
					//需要1个示波器主表的内容，多个示波器数据表的内容。
					WaveInfo waveInfo = new WaveInfo();
					// One WaveInfo carries the main-row values loaded earlier by
					// getSqliteOSCMaindata, plus the count of data rows that follow.
					waveInfo.setDataNum(cur.getCount());
					waveInfo.setGroupNum(CycleNum);
					waveInfo
							.setDel_Bstatus(OscilloscopeResolve99s.OscilloscopeStatus);
					waveInfo
							.setFrequency(OscilloscopeResolve99s.Frequency);
					waveInfo.setMeterID(OscilloscopeResolve99s.OscMeterID);
					waveInfo.setPage(OscilloscopeResolve99s.page);
					waveInfo
							.setSamplingRate(OscilloscopeResolve99s.SamplingRate);
					waveInfo.setSpeedSign(OscilloscopeResolve99s.SpeedSign);
					waveInfo.setTriggerIco(OscilloscopeResolve99s.TriggerIco);
					waveInfo.setUserName(Splash.ul_user.getUserName());
					waveInfo.setVp_p(OscilloscopeResolve99s.Vp_p);
					waveInfo.setVpp(OscilloscopeResolve99s.Vpp);
					waveInfo.setWaveStartTime(OscilloscopeResolve99s.Time);
					List<WaveInfoData> waveInfoDatas = new ArrayList<WaveInfoData>();
					// Each data row becomes one WaveInfoData under the logged-in user's name, and
					// the whole set is passed to addMeterMapValue with the helper and row
					// position.
					if (cur != null) {
						for (int i = 0; i < cur.getCount(); i++) {
							cur.moveToPosition(i);
							WaveInfoData wadata = new WaveInfoData();
							wadata.setDataValue(cur.getString(cur
									.getColumnIndex("DataValue")));
							wadata.setFftStatus(cur.getString(cur
									.getColumnIndex("FFTStatus")));
							wadata.setFreqValue(cur.getString(cur
									.getColumnIndex("FreqValue")));
							wadata.setUserName(Splash.ul_user.getUserName());
							waveInfoDatas.add(wadata);
						}
						oscup.addMeterMapValue("PLD_OSCILLOMETER_0232",
								waveInfo, waveInfoDatas, db, RowID);
						Log.e("==========>" + RowID, "数据传送完毕，数据长度："
								+ cur.getCount() + "线程上传线程ID:"
								+ Thread.currentThread().getName());
						cur.close();
						db.close();
					} else {
						// A null cursor sends message 5, which puts the row back to the
						// not-uploaded label.
						Message msg = new Message();
						msg.what = 5;
						h.sendMessage(msg);
					}
				} catch (Exception e) {
					Log.e("==============>错误", e.getMessage());
				}

			} else {
				try {
					// Only DT-99S rows of the cycle that have FlagUpdate=1 are sent.
					String sql = "select * from " + TableName + " where Cycle="
							+ CycleNum + " and FlagUpdate=1";
					cur = dt99sdb.selectDB(sql, null);
					if (cur == null) {
						Message msg = new Message();
						msg.what = 5;
						h.sendMessage(msg);
					} else {
						MultiMeterInterface multiMeter = new MultiMeterImpl();
						Log.e("==========>" + updatCycleNum, "游标转换 线程ID:"
								+ Thread.currentThread().getName());
						PublicUploadInterface pubupinter = new PublicUploadImpl(
								getApplicationContext());
						// MultiMeterImpl turns the cursor into upload records, using the user name
						// and Metermenu.meterType.
						List<UpMultimeterDatas> multiList = multiMeter
								.getMeterDatas(cur, Splash.ul_user
										.getUserName(), Metermenu.meterType);
						Log.e("==========>" + updatCycleNum, "调用上传  线程ID:"
								+ Thread.currentThread().getName());
						// The records, the helper and the row position go to the same uploader as
						// the oscilloscope path, under a different key.
						pubupinter.addMeterMapValue("PLD_MultiMETER_0232",
								multiList, dt99sdb, RowID);
						Log.e("==========>" + updatCycleNum, "数据传送完毕  线程ID:"
								+ Thread.currentThread().getName());
						cur.close();
						dt99sdb.close();
					}
				} catch (Exception e) {
					Log.e("================>", "线程异常捕获");
				}

			}
		}
	}

}
