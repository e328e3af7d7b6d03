/*
 * Lists stored measurement cycles from a SQLite table and lets the user open, delete or upload
 * each one. It shows cycles owned by the logged-in user and local cycles stored with an empty
 * UserName. onCreate loads the strings and calls HistoryData, which builds one list row per cycle
 * and user pair and attaches the click and context-menu listeners. An upload runs on myThread,
 * which posts its result to Handler h. The handler rebuilds the row from ChickItemNum and
 * ChickTime, which are saved before the thread starts. The flag field is cleared by the dialog's
 * Cancel button or the back key, and then the thread posts nothing.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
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
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.norribex.androidclient.DrawCurver.Multimeter;
import com.norribex.androidclient.Impl.MultiMeterImpl;
import com.norribex.androidclient.Interface.MultiMeterInterface;
import com.norribex.androidclient.entity.UpMultimeterDatas;
import com.norribex.androidclient.thread.ConnectionThread;
import com.norribex.database.sqlite.DT9969DBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LoadingData extends Activity {

	/**
	 * Result code of the last upload, written by myThread and sent as the message code; the thread
	 * treats 1 as success.
	 */
	public static int leng =0;
	String HistoryNum;
	String TableName;
	ListView list;
	private DT9969DBHelper db;
	SimpleAdapter listItemAdapter;
	String tpye;
	/**
	 * Backs listItemAdapter; each map holds ItemTitle, ItemText and listviewUser, and a non-empty
	 * listviewUser marks a row as local data stored with UserName ''. List positions double as
	 * context-menu group ids.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	String loadserver = "";
	String back = "";
	String historydata = "";
	String contextmenu = "";
	String deletedata = "";
	String uploaddata = "";
	String deletedsuccessfully = "";
	String datafailed = "";
	String localQSL = "";
	String UploadFlag = "";
	String UploadNowFlag = "";
	String UploadSuccess = ""; 
	String UploadFail ="";
	ProgressDialog pDialog = null;
    /**
     * Row span and position saved when an upload starts, so the handler can rebuild that row after
     * the thread finishes.
     */
    String ChickTime = "";
    int ChickItemNum = 0;
    String formattime =""; 
	
	@ Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadingdata);
		
		loadserver = getResources().getString(R.string.menuServerData);
		back = getResources().getString(R.string.menuBack);
		historydata = getResources().getString(R.string.loadingdatahistory);
		contextmenu = getResources().getString(R.string.loadingdataContextMenu);
		deletedata = getResources().getString(R.string.loadingdataDeleteData);
		uploaddata = getResources().getString(R.string.loadingdataUploadData); 
		deletedsuccessfully = getResources().getString(R.string.loadingdataDeletedsuccessfully);
		datafailed = getResources().getString(R.string.lodaingdataDatafailed);
		localQSL = getResources().getString(R.string.localQSL);
		UploadFlag = getResources().getString(R.string.UploadFlag);
		UploadNowFlag = getResources().getString(R.string.UploadNowFlag);
		UploadSuccess = getResources().getString(R.string.UploadSuccess);
		UploadFail = getResources().getString(R.string.UploadFail);
		formattime = getResources().getString(R.string.formattime);
		
		db = new DT9969DBHelper(this);
		tpye="MeterType";
		HistoryNum="HistoryNum";
		TableName = db.TABLEMAIN_NAME;
		// Any failure while building the list shows the datafailed toast instead of ending the
		// activity.
		try {
			HistoryData();
		} catch (Exception e) {
			Toast.makeText(this,datafailed,Toast.LENGTH_SHORT).show();
		}
	}

	// Escapes a value for use inside a single-quoted SQL literal
	private static String sqlEscape(String value) {
		// Quotes are doubled, so O'Neil becomes O''Neil; String.valueOf turns null into the text
		// "null" rather than throwing.
		return String.valueOf(value).replace("'", "''");
	}

	public void HistoryData() {

		// Selects the current user's cycles plus those with an empty UserName; descending order
		// puts named rows before the empty-name rows.
		String sql = "select distinct cycle,UserName from " + TableName + " where UserName='"+sqlEscape(Splash.ul_user.getUserName())+
				"'or UserName='' order by UserName desc ";

		Cursor c = db.selectDB(sql, null);
		List<Integer> cdata = new ArrayList<Integer>();
		List<String> cusername = new ArrayList<String>();
		// An empty result leaves both lists empty, and the placeholder row below is added instead.
		if (c.moveToFirst()) {
			do {
				cdata.add(c.getInt(0));
				cusername.add(c.getString(1));
			} while (c.moveToNext());
		}
		list = (ListView) findViewById(R.id.loadview);

		listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.list_items, new String[] { "ItemTitle", "ItemText",
						"listviewUser" }, new int[] { R.id.ItemTitle,
						R.id.ItemText, R.id.listviewUser });
		list.setAdapter(listItemAdapter);

		String firsttime = "";
		String lastTime = "";

		for (int i = 0; i < cdata.size(); i++) {

			// This query has no ORDER BY, so the first and last rows as returned give the start
			// and end of the time span.
			Cursor cur = db.selectDB("select * from " + TableName
					+ " where Cycle=" + String.valueOf(cdata.get(i))+
					" and UserName='"+ sqlEscape(cusername.get(i))+"'", null);
			int len = cur.getCount();// 得到记录条数
			cur.moveToFirst();
			firsttime = getSqliteData(cur);
			// len is at least 1 because this pair came from the same table, so len - 1 is a valid
			// position.
			cur.moveToPosition(len - 1);
			lastTime = getSqliteData(cur);
			String username = cur.getString(cur.getColumnIndex("UserName"));			
			cur.close();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", historydata + cdata.get(i));
			map.put("ItemText", firsttime + "------" + lastTime);
			// An empty owner means local data, so the row gets the UploadFlag label that later
			// enables the upload menu item.
			if(username.equals("")){ 
				map.put("listviewUser",UploadFlag);
			}else{
				map.put("listviewUser","");
			}
			
			listItem.add(map);
		}
		c.close();
		db.close();
		// Placeholder row shown when there are no cycles, titled with localQSL.
		if (cdata.size() == 0) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", localQSL);
			map.put("ItemText", "");
			map.put("listviewUser","");
			listItem.add(map);
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
				Multimeter.series.clear();
				Intent intent = new Intent();
				intent.setClass(LoadingData.this, DT9969Curver.class);

				Bundle bundle = new Bundle();
				String str = listItem.get(position).get("ItemTitle").toString();
				String username = listItem.get(position).get("listviewUser").toString();
				String StrTime = listItem.get(position).get("ItemText").toString();
				// The label is mapped back to the stored owner: labelled rows were stored with '',
				// and unlabelled rows belong to the current user.
				if(username.length()<1){
					username = Splash.ul_user.getUserName();
				}else{
					username ="";
				}
				// The cycle number comes from stripping non-digits from the title, so historydata
				// + 12 gives 12; this relies on historydata containing no digits.
				int CycleNum = Integer.valueOf(str.replaceAll("\\D", ""));
				bundle.putInt(HistoryNum, CycleNum);
				bundle.putString("LoadUserName", username);
				bundle.putString("StrTime", StrTime);
				bundle.putString("TableName", TableName);
				intent.putExtras(bundle);
				LoadingData.this.startActivity(intent);
				}catch(Exception e){}
				
			}
		});

		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				String str =listItem.get(info.position).get("listviewUser").toString();
				menu.setHeaderTitle(contextmenu);
				// The group id carries the list position, which onContextItemSelected reads back;
				// item id 0 is delete and 1 is upload.
				menu.add(info.position, 0, 0, deletedata);			
				
				// Upload is offered only for labelled (local) rows, and only while a user is
				// logged in.
				if((str.length()>1)){
					if(!Splash.ul_user.getUserName().equals("")){
						menu.add(info.position, 1, 0, uploaddata);
					}
				}			
			}
		});

	}

	/**
	 * Reads the Time column and reformats it from yyyy-MM-dd HH:mm:ss into the formattime pattern;
	 * if parsing fails, the raw string is returned.
	 */
	public String getSqliteData(Cursor c) {
		String time = c.getString(c.getColumnIndex("Time"));

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat(formattime);
		Date date;
		try {
			date = sdf.parse(time);
			time = sdf1.format(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	@ Override
	public boolean onContextItemSelected(MenuItem item) {
		try{
			
		if (item.getItemId() == 0) {
			String str = listItem.get(item.getGroupId()).get("ItemTitle").toString();
			int CycleNum = Integer.valueOf(str.replaceAll("\\D", ""));
			// A labelled row is local data, stored with UserName '', as in onItemClick.
			String owner = listItem.get(item.getGroupId()).get("listviewUser").toString();
			db.deleteCycle(TableName,CycleNum,owner.length()<1 ? Splash.ul_user.getUserName() : "");

			Toast.makeText(this, str + "\r\n" + deletedsuccessfully,
					Toast.LENGTH_SHORT).show();
			// Removing the row shifts later positions down, and the context menu gets fresh
			// positions because it is rebuilt on each long press.
			listItem.remove(item.getGroupId());
			listItemAdapter.notifyDataSetChanged();
		}
		if (item.getItemId() == 1) {
			int CycleNum = Integer.valueOf(listItem.get(item.getGroupId()).get("ItemTitle").toString().replaceAll
	                     ("\\D", ""));
			// Saved for the handler, which recreates this row after a successful upload.
			ChickTime = listItem.get(item.getGroupId()).get("ItemText").toString();
			ChickItemNum = item.getGroupId() ;
			
			String chickname = listItem.get(item.getGroupId()).get("listviewUser").toString();
			if(chickname.length()>1){
				 // Only labelled rows reach this point, so the query selects the local rows stored
				 // with an empty UserName.
				 chickname = "";
				String sql="select * from "+TableName+" where Cycle="+CycleNum+" and UserName='"+chickname+"'";
				Cursor c = db.selectDB(sql,null); 

				myThread mt = new myThread(c,CycleNum);
				mt.start();			
				// flag is set back to true so that this upload's result is posted unless it is
				// cancelled.
				flag = true;
				pDialog = new ProgressDialog(this);
			    isloadingwebdata(UploadNowFlag);
				
			}
			
		}		
		}catch(Exception e){

		};
		return super.onContextItemSelected(item);
	}

	@ Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The server-history and back items are added only when a user is logged in.
		if(!Splash.ul_user.getUserName().equals("")){	
			menu.addSubMenu(0, 0, 0, loadserver).setIcon(R.drawable.icohistory);
			menu.add(0, 1, 0, back).setIcon(R.drawable.icoback);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@ Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 0:
			if(Splash.ul_user.getUserName()==null|Splash.ul_user.getUserName().equals("")){
				Toast.makeText(this, "Please Login!", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			String hisserverData = "DT-9969";
			bundle.putString(tpye, hisserverData);
			intent.putExtras(bundle);
			intent.setClass(this, SetHistoryTime.class);
			startActivity(intent);
		}
			break;
		case 1:
			finish();
			break;
			
		}
		return true;
	}
	boolean flag = true;
	/**
	 * Shows a cancelable spinner. Cancel only clears flag, so the upload keeps running but its
	 * result is not posted.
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
					
			}
		});
		pDialog.show();
	}
	
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// msg.what carries leng from myThread: 0 is a failure and 1 is a success.
			switch (msg.what) {
			case 0:
				pDialog.cancel(); 
				// The saved row state is reset in both outcomes, so a later upload starts fresh.
				ChickItemNum =0;
				ChickTime="";
				Toast.makeText(LoadingData.this,UploadFail,Toast.LENGTH_LONG).show();
				break;
			case 1:
				pDialog.cancel(); 
				// The uploaded row is removed and a new row without the upload label is added at
				// the end. Its title uses the uploaded cycle number (arg1) and the saved time span.
				listItem.remove(ChickItemNum);
				int cycle = msg.arg1;
			
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemTitle", historydata + cycle);
				map.put("ItemText", ChickTime);
				map.put("listviewUser","");
				listItem.add(map);
				listItemAdapter.notifyDataSetChanged();
				ChickItemNum =0;
				ChickTime="";
				Toast.makeText(LoadingData.this,UploadSuccess,Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	
	/**
	 * Builds upload records from the cursor for the current user and meter type, then uploads
	 * them. On success it reassigns the cycle's local rows to the user with FlagUpdate=0, and the
	 * update is tried up to 11 times until updateTable reports true.
	 */
	class myThread extends Thread {
		Cursor cur = null;
        int updatCycleNum = 0;
		public myThread(Cursor c,int hisnum) {
			cur = c;
			updatCycleNum = hisnum;
		}
		public void run() {
			
			MultiMeterInterface multiMeter = new MultiMeterImpl();
	
			List<UpMultimeterDatas> meters = multiMeter.getMeterDatas(cur,Splash.ul_user.getUserName(),Metermenu.meterType);
			ConnectionThread.isAuto = false;
			leng  = multiMeter.multiUploadDatas("PLD_MultiMETER_0232", meters, db);
			MultiMeterImpl.returnBoolean = false;
			MultiMeterImpl.returnNum=0;
			
			Log.e("==========>",String.valueOf(leng));
			// With trynum reaching 11, the condition trynum > 10 forces the loop to exit even if
			// every update failed.
			if(leng == 1){
				boolean updataflag = false;
				int trynum =0;
				do{
					trynum +=1;
					 String sql="update "+TableName+" set FlagUpdate=0,UserName='"+
	                 sqlEscape(Splash.ul_user.getUserName())+"' where Cycle="+updatCycleNum+" and UserName=''";
					 updataflag = db.updateTable(sql);
					 if(trynum>10){
						 updataflag = true;
					 }
				}while(!updataflag);
			}
			// Skipped when the dialog was cancelled or the back key was pressed, so nothing is
			// posted for a finished screen.
			if(flag){
				Message msg = new Message();
				msg.what = leng;
				msg.arg1 = updatCycleNum;
				h.sendMessage(msg);
			}
			
		}
	}
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{  
	  // Clearing flag first stops a running upload from posting to the handler after the activity
	  // finishes.
	  if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0)  
	  { 
		  flag = false;
	      finish();
	      return true;  
	  }     
	  return super.onKeyDown(keyCode, event);  
	}  
	
}
