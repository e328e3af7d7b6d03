/*
 * Shows a paged list of records kept on a server for the user in Splash.ul_user, then downloads
 * the series behind a tapped row and opens a chart screen. onCreate reads the page count, meter
 * type, request type ("OSC" or other) and time range from the intent, and HistoryData starts
 * myThread to fetch the pages one by one through readGroup. Each fetched page is appended to
 * getlist or Oscgetlist and announced to the handler h, which turns it into list rows on the UI
 * thread. A tap starts a downloadData thread that fills the shared multimeter series and posts
 * HANDLER_loaddata, so h can launch DT9969Curver or OscilloscopeCurver; dowmthreadflag,
 * dowmlogflag and threadname let cancel, back and newer taps stop or discard that work.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.androidclient.DrawCurver.Multimeter;
import com.norribex.androidclient.Impl.MultiMeterImpl;
import com.norribex.androidclient.Impl.WaveFormImpl;
import com.norribex.androidclient.Interface.MultiMeterInterface;
import com.norribex.androidclient.Interface.WaveFormInterface;
import com.norribex.androidclient.entity.UpMultimeterDatas;
import com.norribex.androidclient.entity.WaveInfo;
import com.norribex.androidclient.entity.WaveInfoData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LoadingWebData extends Activity {

	/**
	 * Records from the last multimeter download; h reads the first one's ID and user name, which
	 * works because downmeterdata posts HANDLER_loaddata only for a non-empty list.
	 */
	List<UpMultimeterDatas> datalist;
	List<WaveInfoData> webOSClist;
	String tpye;
	String TableName;
	String HistoryNum;
	String MeterType;
	ListView list;

	/**
	 * Backing rows of the adapter, each keyed by ItemImage, ItemTitle and ItemText; OSC rows also
	 * keep their WaveInfo. Rows are added from h, on the UI thread.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter listItemAdapter;

	Multimeter multimeter;
	Handler confirmHandler = new Handler(Looper.myLooper());

	static final int HANDLER_ProgressBarloaddata = 3;

	int maxgraphnum = 0;
	String contextmenu = "";
	String deletedata = "";
	private static final String PLD_MultiMETER_0200 = "PLD_MultiMETER_0200";

	/**
	 * Page size passed to every readGroup request.
	 */
	int maxrow = 20;
	ProgressDialog pDialog = null;
	String webServetNoData = "";
	String downlogdata = "";
	String dowmUserdata = "";
	String metertype;
	String formatnowtime = "";
	String gettimestr = "";
	Thread dowmthread;
	String webflagisbad = "";
	String requesttype = "";
	ProgressBar pb;
	String ServetIsNoData = "";
	int chicknextlist = 0;
	/**
	 * Number of pages myThread requests, set in HistoryData.
	 */
	int GroupNUM = 0;
	int Remainder;
	/**
	 * Cleared by the dialog's Cancel button or the back key; while false, a finished download
	 * posts no HANDLER_loaddata, so no chart screen opens.
	 */
	private boolean dowmthreadflag = true;
	/**
	 * Checked before each page in myThread; the back key clears it so no further pages are
	 * requested.
	 */
	boolean dowmlogflag = true;
	/**
	 * Running row number across all pages, so titles continue from page to page, e.g. the first
	 * kept record of page 2 is numbered 21 when page 1 kept 20.
	 */
	int nownum = 0;
	/**
	 * One entry per fetched page in request order; h reads entry arg1 - 1 for the page it is told
	 * about, which matches because myThread appends pages in sequence before posting.
	 */
	List<List<UpMultimeterDatas>> getlist = new ArrayList<List<UpMultimeterDatas>>();
	List<List<WaveInfo>> Oscgetlist = new ArrayList<List<WaveInfo>>();

	/**
	 * Name of the latest downloadData thread; a download whose thread no longer matches leaves the
	 * shared series untouched.
	 */
	String threadname = "";
	String startTime, endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadingdata);

		pb = (ProgressBar) findViewById(R.id.downlogdata);
		pb.setVisibility(pb.VISIBLE);

		// The starting intent must supply getmaxgraph, MeterType, RequestType, StartTime and
		// EndTime; a RequestType of "OSC" selects the oscilloscope path everywhere below.
		Bundle bundle = this.getIntent().getExtras();
		maxgraphnum = bundle.getInt("getmaxgraph");
		metertype = bundle.getString("MeterType");
		requesttype = bundle.getString("RequestType");
		startTime = bundle.getString("StartTime");
		endTime = bundle.getString("EndTime");
		list = (ListView) findViewById(R.id.loadview);

		multimeter = new Multimeter();
		tpye = "MeterType";
		HistoryNum = "HistoryNum";
		TableName = "DT9969LOG";
		MeterType = "Multimeter";

		TextView title = (TextView) findViewById(R.id.historytitle);
		title.setText("Data Server Files");

		contextmenu = getResources().getString(R.string.loadingdataContextMenu);
		deletedata = getResources().getString(R.string.loadingdataDeleteData);
		webServetNoData = getResources().getString(R.string.webServetNoData);
		downlogdata = getResources().getString(R.string.webdowmlogData);
		dowmUserdata = getResources().getString(R.string.webdowndata);
		formatnowtime = getResources().getString(R.string.formattime);
		webflagisbad = getResources().getString(R.string.webflagisbad);
		ServetIsNoData = getResources().getString(R.string.Servetisnodata);

		pDialog = new ProgressDialog(LoadingWebData.this);

		// Errors while setting up the list show as a toast instead of ending the activity.
		try {
			HistoryData();
		} catch (Exception e) {
			Toast.makeText(LoadingWebData.this, e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Rounds the page count up: for maxgraphnum 45 and maxrow 20, 45 / 20 = 2 with remainder 5, so
	 * GroupNUM becomes 3 and the progress bar runs to 3.
	 */
	public void HistoryData() {
		GroupNUM = maxgraphnum / maxrow;
		Remainder = maxgraphnum % maxrow;
		if (Remainder != 0) {
			GroupNUM = GroupNUM + 1;
			pb.setMax(GroupNUM);
		} else {
			pb.setMax(GroupNUM);
		}

		listItemAdapter = new SimpleAdapter(LoadingWebData.this,
				listItem,
				R.layout.list_items,
				new String[] { "ItemImage", "ItemTitle", "ItemText" },
				new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText });
		list.setAdapter(listItemAdapter);
		// With no records on the server one informational row is shown, and no loading thread or
		// click listener is set up.
		if (maxgraphnum <= 0) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", webServetNoData);
			map.put("ItemText", "");
			listItem.add(map);

		} else {

			new myThread().start();

			list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					String starttime = "";
					String endtime = "";
					// OSC rows carry their own WaveInfo, so no time range is parsed; dowmOSCdata
					// reads the record from the tapped row.
					if (requesttype.equals("OSC")) {

						dowmthread = new downloadData(starttime, endtime,
								position);

					} else {

						try {
							// Splits the row text at "----": for "A----B" the start is "A" and the
							// end begins four characters after the separator. A row without the
							// separator, such as the "Chick Me" row, makes substring throw, which
							// the catch turns into a toast.
							gettimestr = listItem.get(position).get("ItemText")
									.toString();
							// The text is parsed with the MM/dd/yyyy HH:mm:ss pattern and
							// rewritten as yyyy-MM-dd HH:mm:ss for the query; formatdate yields ""
							// when parsing fails.
							starttime = formatdate(
									gettimestr.substring(
											0,
											gettimestr.indexOf("----")),
									"MM/dd/yyyy HH:mm:ss",
									"yyyy-MM-dd HH:mm:ss");

							endtime = formatdate(gettimestr
									.substring(
											gettimestr.indexOf("----") + 4),
									"MM/dd/yyyy HH:mm:ss",
									"yyyy-MM-dd HH:mm:ss");

							dowmthread = new downloadData(starttime, endtime,
									position);

						} catch (Exception ex) {
							Toast.makeText(LoadingWebData.this,
									ex.getMessage(), Toast.LENGTH_LONG).show();
							return;
						}

					}

					// Set again for each tap so an earlier cancel does not suppress this download.
					dowmthreadflag = true;
					dowmthread.start();
					// A fresh dialog per tap; passing false means its Cancel button sets
					// dowmthreadflag to false.
					pDialog = new ProgressDialog(LoadingWebData.this);
					isloadingwebdata(dowmUserdata, false);

				}
			});

		}

	}

	/**
	 * The Cancel button stores doadingflag into dowmthreadflag; the running download still
	 * completes, but opens the chart only when that value is true.
	 */
	void isloadingwebdata(String message, boolean doadingflag) {

		pDialog.setMessage(message);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setIcon(R.drawable.icon);
		pDialog.setTitle("Info");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);

		final boolean flag = doadingflag;
		pDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

				dowmthreadflag = flag;
			}
		});

		pDialog.show();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Both item ids fall through to the default handling.
		switch (item.getItemId()) {
		case Menu.FIRST:
			break;
		case Menu.FIRST + 1:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Runs on myThread and fetches page num of size dataleng for the intent's time range. The page
	 * is appended before the progress message is posted, so h finds it at index num - 1.
	 */
	void readGroup(int num, int dataleng) {

		if (requesttype.equals("OSC")) {
			WaveFormInterface wi = new WaveFormImpl();
			WaveInfo wavinfo = new WaveInfo();
			wavinfo.setUserName(Splash.ul_user.getUserName());
			wavinfo.setCurrentPage(num);
			wavinfo.setPageSize(dataleng);
			wavinfo.setWaveStartTime(startTime);
			wavinfo.setWaveEndTime(endTime);
			List<WaveInfo> weblist = wi.queryWaveInfo(
					"PLD_OSCILLOMETER_0200",
					wavinfo);
			// fails here on a null result so the loading thread stops
			int endnum = weblist.size();

			Oscgetlist.add(weblist);

		} else {

			MultiMeterInterface multiMeter = new MultiMeterImpl();
			UpMultimeterDatas meter = new UpMultimeterDatas();
			meter.setUserName(Splash.ul_user.getUserName());
			meter.setMeterType(metertype);
			meter.setCurrentPage(num);
			meter.setPageSize(dataleng);
			meter.setStartTime(startTime);
			meter.setEndTime(endTime);

			List<UpMultimeterDatas> weblist = multiMeter.queryMultiMeter(
					"PLD_MultiMETER_0201",
					meter);
			// A page the server has no data for stops the loading thread, as for OSC.
			if (weblist == null) {
				throw new IllegalStateException("page " + num);
			}
			getlist.add(weblist);
		}

		// arg1 carries the 1-based page number, used by h both as progress value and, minus one,
		// as list index.
		Message msg = new Message();
		msg.what = HANDLER_ProgressBarloaddata;
		msg.arg1 = num;
		h.sendMessage(msg);

	}

	/**
	 * Converts a date string between two SimpleDateFormat patterns; on a ParseException the trace
	 * is printed and "" is returned, which the row builders use to drop rows.
	 */
	String formatdate(String time, String localformat, String formatTime) {
		String formattime = "";
		SimpleDateFormat sdf = new SimpleDateFormat(localformat);
		SimpleDateFormat sdf1 = new SimpleDateFormat(formatTime);
		try {
			Date date = sdf.parse(time);
			formattime = sdf1.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formattime;
	}

	void addOscwebdata(List<WaveInfo> OSCweblis, int dataleng,
			boolean shownextbutton) {
		for (int i = 0; i < OSCweblis.size(); i++) {
			try {
				WaveInfo Oscinfo = OSCweblis.get(i);
				// Records without a start time are skipped and do not advance nownum; any
				// exception on one record skips just that record.
				if (Oscinfo.getWaveStartTime().equals("")
						| Oscinfo.getWaveStartTime() == null) {
					continue;
				}
				nownum = nownum + 1;
				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("ItemImage", R.drawable.dowmimage);

				map.put("ItemTitle", "Sever OSC data" + nownum);
				// The record itself, since skipped records leave list rows and pages apart.
				map.put("WaveInfo", Oscinfo);

				// Row text is the record's status, a space, then its start time in the
				// formatnowtime pattern.
				String settime = Oscinfo.getDel_Bstatus()
						+ " "
						+ formatdate(Oscinfo.getWaveStartTime(),
								"yyyy-MM-dd HH:mm:ss",
								formatnowtime);

				map.put("ItemText", settime);

				// A row is kept only when its text is longer than five characters, so a failed
				// date conversion with a short status drops it.
				if (settime.length() > 5) {
					listItem.add(map);
				}

			} catch (Exception e) {
				continue;
			}
		}
		if (shownextbutton) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", "Next " + dataleng + " data");
			map.put("ItemText", "Chick Me");
			listItem.add(map);

		}
		// Called only from h, so the adapter is refreshed on the UI thread.
		listItemAdapter.notifyDataSetChanged();

	}

	/**
	 * Row text is the start and end time joined by "----", which the click listener splits again.
	 */
	void addwebdata(List<UpMultimeterDatas> weblis, int dataleng,
			boolean shownextbutton) {

		for (int i = 0; i < weblis.size(); i++) {
			try {
				// Empty start times are skipped here; a null start time throws and is skipped by
				// the catch.
				boolean flag = weblis.get(i).getStartTime().equals("");
				flag = flag | weblis.get(i).getStartTime().equals(null);
				if (flag) {
					continue;
				}
				nownum = nownum + 1;
				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("ItemImage", R.drawable.dowmimage);

				map.put("ItemTitle", "Server multimeter data" + nownum);

				String settime = formatdate(
						weblis.get(i).getStartTime(),
						"yyyy-MM-dd HH:mm:ss",
						formatnowtime)
						+ "----"
						+ formatdate(weblis.get(i).getEndTime(),
								"yyyy-MM-dd HH:mm:ss",
								formatnowtime);

				map.put("ItemText", settime);
				// If both dates fail to convert the text is just "----", four characters, and the
				// row is dropped.
				if (settime.length() > 5) {
					listItem.add(map);
				}

			} catch (Exception e) {
				continue;
			}

		}
		if (shownextbutton) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", "Next " + dataleng + " data");
			map.put("ItemText", "Chick Me");
			listItem.add(map);

		}

		listItemAdapter.notifyDataSetChanged();

	}

	/**
	 * Runs on a downloadData thread and queries all readings in the range; a null result posts
	 * Err1 and an empty one posts HANDLER_TEST.
	 */
	void downmeterdata(String startTime, String endTime) {
		MultiMeterInterface multiMeter = new MultiMeterImpl();
		UpMultimeterDatas meter = new UpMultimeterDatas();
		meter.setUserName(Splash.ul_user.getUserName());
		meter.setStartTime(startTime);
		meter.setEndTime(endTime);
		meter.setMeterType(metertype);

		datalist = multiMeter.queryMultiMeter(
				"PLD_MultiMETER_0200", meter);

		if (datalist == null) {

			Message msg = new Message();
			msg.what = Err1;
			h.sendMessage(msg);
			return;
		}
		if (datalist.size() <= 0) {
			Message msg = new Message();
			msg.what = HANDLER_TEST;
			h.sendMessage(msg);
		} else {

			// Only the most recently started download rewrites the shared series; an older thread
			// finishing later leaves them as they are.
			if (threadname.equals(Thread.currentThread().getName())) {

				multimeter.series.clear();
				multimeter.series1.clear();
				multimeter.series2.clear();

				for (int i = 0; i < datalist.size(); i++) {
					double data = datalist.get(i).getData();
					String strva = "";
					// A raw value of 100000 is plotted as 5000 and labelled "OL"; other values
					// keep an empty label.
					if (data == 100000) {
						data = 5000;
						strva = "OL";
					}

					multimeter.series.add(
							i + 1,
							data,
							datalist.get(i).getTime(),
							datalist.get(i).getFun(),
							datalist.get(i).getUnit(),
							strva);
				}

				// After a cancel or back press the series are still filled, but no chart is
				// opened.
				if (dowmthreadflag) {
					Message msg = new Message();
					msg.what = HANDLER_loaddata;
					h.sendMessage(msg);
				}
			}

		}

	}

	/**
	 * Groupnum is the tapped row position. The record's fields are copied into static fields of
	 * OscilloscopeResolve99s before the sample query; if reading them throws, e.g. for a row
	 * without a record, the method returns without querying or posting a message.
	 */
	void dowmOSCdata(int Groupnum) {
		WaveFormInterface wi = new WaveFormImpl();

		// The tapped row holds its record.
		WaveInfo wavinfo = (WaveInfo) listItem.get(Groupnum).get("WaveInfo");

		try {
			String time = wavinfo.getWaveStartTime();
			String del_bStatus = wavinfo.getDel_Bstatus();
			int page = wavinfo.getPage();
			String Vp_p = wavinfo.getVp_p();
			String Vpp = wavinfo.getVpp();
			String frequency = wavinfo.getFrequency();
			String samplingRate = wavinfo.getSamplingRate();
			String speedsign = wavinfo.getSpeedSign();
			int triggerIco = wavinfo.getTriggerIco();
			String bulumeterID = wavinfo.getMeterID();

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
			return;
		}

		wavinfo.setUserName(Splash.ul_user.getUserName());
		webOSClist = wi.queryWaveInfoDatas(
				"PLD_OSCILLOMETER_0201",
				wavinfo);

		if (webOSClist == null) {

			Message msg = new Message();
			msg.what = Err1;
			h.sendMessage(msg);
			return;
		}
		if (webOSClist.size() <= 0) {
			Message msg = new Message();
			msg.what = HANDLER_TEST;
			h.sendMessage(msg);
		} else {

			if (threadname.equals(Thread.currentThread().getName())) {

				multimeter.series.clear();
				multimeter.series1.clear();
				multimeter.series2.clear();

				// Samples 0 to 299 go to series1 at x 1 to 300; samples 300 to 419 go to series2
				// at x 1 to 120 with their frequency value; later samples are ignored. Sample 350,
				// for example, lands at x 51 in series2.
				for (int i = 0; i < webOSClist.size(); i++) {

					// A non-numeric data value throws here, which downloadData reports as Err2.
					double data = Double.parseDouble(webOSClist.get(i)
							.getDataValue());
					String strva = "";
					if (i < 300) {
						multimeter.series1.add(
								i + 1,
								data);
					} else if (i < 420) {
						String fftdata = webOSClist.get(i).getFreqValue();
						if (data == 100000) {
							data = 5000;
							strva = "OL";
						}
						multimeter.series2.add(
								i - 300 + 1,
								data,
								"",
								"",
								fftdata,
								strva);
					} else {
						break;
					}

				}

				if (dowmthreadflag) {
					Message msg = new Message();
					msg.what = HANDLER_loaddata;
					h.sendMessage(msg);
				}
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clears both flags so the page loop stops before its next request and a running download
		// opens no chart, then closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

			dowmthreadflag = false;
			dowmlogflag = false;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	static final int HANDLER_TEST = 1;
	static final int HANDLER_loaddata = 2;
	static final int Err1 = 4;
	static final int Err2 = 5;

	/**
	 * Loads pages 1 to GroupNUM in order on a single background thread, stopping between pages
	 * once dowmlogflag is cleared.
	 */
	class myThread extends Thread {

		@Override
		public void run() {
			try {

				for (int i = 0; i < GroupNUM && dowmlogflag; i++) {

					// Every page asks for maxrow rows; the last one holds the remainder.
					readGroup(i + 1, maxrow);
				}

			} catch (Exception e) {
				// Loading stops at a page the server has no data for, and says so.
				h.sendEmptyMessage(Err1);
			}

		}
	}

	/**
	 * Started once per tap with the row's time range and position; run records its thread name
	 * before working, so a newer tap supersedes it.
	 */
	class downloadData extends Thread {
		String startTime = null;
		String endTime = null;
		int Groupnum = 0;

		public downloadData(String starttime, String endtime, int listnum) {
			startTime = starttime;
			endTime = endtime;
			Groupnum = listnum;

		}

		@Override
		public void run() {
			threadname = Thread.currentThread().getName();
			try {
				if (requesttype.equals("OSC")) {
					dowmOSCdata(Groupnum);
				} else {
					downmeterdata(startTime, endTime);
				}

			} catch (Exception e) {
				// Any exception during the download reaches the user as Err2.
				Message msg = new Message();
				msg.what = Err2;
				h.sendMessage(msg);
			}

		}
	}

	/**
	 * Created on the activity's thread; all list, progress bar, dialog and navigation changes from
	 * the worker threads go through it.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_loaddata:
				pDialog.cancel();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// HistoryNum is sent as -1; only multimeter downloads add the first record's ID
				// and user name.
				bundle.putInt(HistoryNum, -1);
				if (!requesttype.equals("OSC")) {
					bundle.putString(
							"MeterId",
							datalist.get(0).getID());
					bundle.putString(
							"UserName",
							datalist.get(0)
									.getUserName());
					intent.setClass(LoadingWebData.this, DT9969Curver.class);
				} else {
					intent.setClass(LoadingWebData.this, OscilloscopeCurver.class);
				}

				bundle.putString("MeterType", metertype);
				bundle.putString("StrTime", gettimestr);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case HANDLER_ProgressBarloaddata:
				// The first page's arrival cancels the dialog.
				if (msg.arg1 == 1) {
					pDialog.cancel();
				}
				pb.setProgress(msg.arg1);

				if (requesttype.equals("OSC")) {
					// OSC pages are rendered from Oscgetlist and others from getlist, both at
					// index arg1 - 1.
					List<WaveInfo> Ocsinfo = Oscgetlist.get(msg.arg1 - 1);
					addOscwebdata(Ocsinfo, Ocsinfo.size(), false);
					break;
				}
				List<UpMultimeterDatas> templist = getlist.get(msg.arg1 - 1);
				addwebdata(templist, templist.size(), false);
				break;
			case HANDLER_TEST:
				pDialog.cancel();
				Toast.makeText(LoadingWebData.this, webflagisbad,
						Toast.LENGTH_SHORT).show();
				break;
			case Err1:
				pDialog.cancel();
				Toast.makeText(LoadingWebData.this, ServetIsNoData,
						Toast.LENGTH_SHORT).show();
				break;
			case Err2:
				pDialog.cancel();
				Toast.makeText(LoadingWebData.this, "System ERR.",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

}
