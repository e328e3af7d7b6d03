/*
 * Shows one captured oscilloscope waveform in an achartengine line chart, taking its readings from
 * the static fields of OscilloscopeResolve99s and its samples from Multimeter.series1 (time trace)
 * and Multimeter.series2 (FFT trace). onCreate and each "UpdataGraph" broadcast call loading(),
 * which copies the readings into the renderer titles and saves the capture to SQLite unless it is
 * already stored; the receiver then rebuilds the axes and redraws. Touches on the chart find the
 * nearest plotted point and show its value and a toolbar popup, which a Timer hides after three
 * seconds. The options menu saves an image or CSV, uploads on a background thread, or opens
 * statistics.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norribex.androidclient.DrawCurver.DrawOscilloscope;
import com.norribex.androidclient.DrawCurver.Multimeter;
import com.norribex.androidclient.Impl.PublicUploadImpl;
import com.norribex.androidclient.Interface.PublicUploadInterface;
import com.norribex.androidclient.entity.WaveInfo;
import com.norribex.androidclient.entity.WaveInfoData;
import com.norribex.database.sqlite.OscilloscopeDBHelper;
import com.norribex.metercommunicate.BlueToothCommunicate;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;

public class OscilloscopeCurver extends Activity
{

	DrawOscilloscope drawos = new DrawOscilloscope();
	GraphicalView mChartView;
	/**
	 * Readings copied by loading() from OscilloscopeResolve99s; they are reused by the menu
	 * actions and database inserts, so they reflect the latest load.
	 */
	String del_bStatus, Vp_p, Vpp, frequency, samplingRate, speedsign,	curtime;
	int page, triggerIco;	
	int Pwidth, Pheight;	
	/**
	 * pop is the small toolbar shown at a tapped point, showtextdata shows the tapped value, and
	 * FFTbutton holds the FFT/return toggle.
	 */
	PopupWindow pop; 
	PopupWindow showtextdata;
	PopupWindow FFTbutton;	
	LayoutInflater inflater; 
	Timer timer; 
	
	ArrayList<PointF> Ponts;
	String Unit = "";
	
	String saveimage ="", saveCSV = "", OSCUpload = "", meterstatistics = "",formatnowtime = "", SaveDataToSQL,Savefolder = "";
	Button PageUp , PageDown;
	TextView PageNum;	
	Button popshowdatatext;
	Bundle bundle;
	OscilloscopeDBHelper dt99sBD = null; 
	/**
	 * backflag turns false once Back is pressed so a pending hide timer stops posting; islocal
	 * true hides the upload menu item.
	 */
	boolean backflag = true, islocal = true; 
	/**
	 * Stays 0 when no extras are passed; -1 skips the automatic insert in loading() and instead
	 * asks on Back whether to save.
	 */
	int HistoryNum = 0;
	@Override
	//首次点击进入的时候
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oscilloscopecurver);
		dt99sBD = new OscilloscopeDBHelper(getApplicationContext());
		saveimage = getResources().getString(R.string.menuSaveBitmap);
		saveCSV = getResources().getString(R.string.menuSaveCSV);
		OSCUpload = getResources().getString(R.string.OSCUpload);
		SaveDataToSQL = getResources().getString(R.string.SaveWebDataToSQL);
		formatnowtime = getResources().getString(R.string.formattime);
		meterstatistics = getResources().getString(R.string.MeterStatistics);
		Savefolder = getResources().getString(R.string.app_name);
		try {
			bundle = getIntent().getExtras();
			// A missing extras bundle throws here and is swallowed, leaving HistoryNum at 0.
			HistoryNum = bundle.getInt("HistoryNum");
		} catch (Exception e) {
		}
		/** 按照手机的分辨率 的长宽设置符合手机的绘图 */
		Display display = getWindowManager().getDefaultDisplay();
		Pwidth = display.getWidth();
		Pheight = display.getHeight();
		// Must run before the parse below, because Vpp is only assigned inside loading().
		loading();	
		// Takes the text from index 2 up to one character before the first "V"; for "ab10mV"
		// indexOf("V") is 5, so substring(2,4) gives "10" and lengY becomes 10, while non-numeric
		// text falls back to 100.
		String tempy = Vpp.substring(2,Vpp.indexOf("V")-1);		
		try {
			lengY = Double.valueOf(tempy);
		} catch (Exception e) {
			lengY =100;
		}
		
		drawos.InitializationDrawOscilloscope(lengY);
		
		//主要是更新图像
		IntentFilter filter = new IntentFilter();
		filter.addAction("UpdataGraph");		
		registerReceiver(mReceiver, filter); 
		mChartView = ChartFactory.getLineChartView(this, drawos.mDataset, drawos.mRenderer);
		  
		mChartView.setBackgroundResource(R.drawable.curbackimg);
		mChartView.setZoomBe(0.02f);
		LinearLayout layout = (LinearLayout) findViewById(R.id.osclinearLayout1);		
		ViewGroup.LayoutParams laParams = layout.getLayoutParams(); 
		// Scales the chart area to the screen: on an 800x480 display the height is 480-60=420 and
		// the width 800-20=780, with extra left and top padding of 30*Pheight/800.
		laParams.height = Pheight -(int) (60 * (Pheight/480.0));
		laParams.width = Pwidth -(int) (20 * (Pwidth/800.0));
		layout.setLayoutParams(laParams);
		layout.setPadding(layout.getPaddingLeft()+(int)(30*(Pheight/800.0)), layout.getPaddingTop() +(int)(30*(Pheight/800.0)), layout.getPaddingRight(), layout.getPaddingBottom());
		layout.addView(mChartView);
		mChartView.repaint();
		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout1 =  inflater.inflate(R.layout.toolbar, null);
		// The popups are created once here and only shown or dismissed afterwards.
		pop = new PopupWindow(layout1,44, 44);
		
		// 显示点击出来的数据
		View showdata = inflater.inflate(R.layout.showcurvertext, null);
		showtextdata = new PopupWindow(showdata,200, 100);
		
		
		//显示FFT按钮
		View pagebutton = inflater.inflate(R.layout.datapageboolbar, null);
		FFTbutton = new PopupWindow(pagebutton,150,40);
		// 初始化降序升序按钮  
		PageUp = (Button)pagebutton.findViewById(R.id.pageup);
		PageDown =  (Button)pagebutton.findViewById(R.id.pagedown);
		PageNum =  (TextView)pagebutton.findViewById(R.id.datapagenum);
				
		
		popshowdatatext = (Button)showdata.findViewById(R.id.showdattext);
		
		// OSC 没有翻页 所以ABC和数字设置为不显示
		PageUp.setVisibility(View.GONE);
		PageNum.setVisibility(View.GONE);
		
		// The FFT toggle appears only for the "FFT" status; it is shown 100 ms later through
		// initPopupWindow so the chart view is attached to the window before the popup anchors to
		// it.
		if (del_bStatus.equals("FFT")) {
			PageDown.setText("FFT");
			Timer statustimer = new Timer();
			statustimer.schedule(new initPopupWindow(), 100);
			PageDown.setOnClickListener(new PageDown());
		}else {
			if (FFTbutton.isShowing())
				FFTbutton.dismiss();
		}	
		
		// One listener serves both the chart and the value text popup, so a touch on the popup
		// still selects points on the chart underneath.
		mChartView.setOnTouchListener(new mcharonclick());
		popshowdatatext.setOnTouchListener(new mcharonclick());
		
	}
	
	//更新图像
	protected BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equals("UpdataGraph"))
			{			
				loading();//刷新新的数据
				if (del_bStatus.equals("FFT"))
				{
					PageDown.setText("FFT");
					if (!FFTbutton.isShowing()) {
						FFTbutton.showAtLocation(mChartView, Gravity.RIGHT
								| Gravity.TOP, 100, 45);
						PageDown.setOnClickListener(new PageDown());
					}
				}
				else 
				{
					if (FFTbutton.isShowing())
						FFTbutton.dismiss();
				}	
				
				// Cleared before series1 is added back, so the dataset never holds the old and new
				// curves together.
				drawos.clearCurve();	//先把点给清除了
				String tempy = Vpp.substring(2,Vpp.indexOf("V")-1);
				try 
				{
					lengY = Double.valueOf(tempy);
				}
				catch (Exception e)
				{
					lengY =100;
				}
				
				drawos.mRenderer.clearTextLabels();// 清除标示
				for (int ix = -150; ix <= 450; ix += 25) {// 绘制X轴的标示
					drawos.mRenderer.addXTextLabel(ix, "");
				}
				drawos.mRenderer.setXAxisMin(0);
				drawos.mRenderer.setXAxisMax(300);
				// With lengY 10: endy is 5 and maxy 30, Y labels run from -60 to 60 in steps of
				// 10, the visible Y range is -35 to 35, and panning and zooming are bounded at -70
				// to 70.
				double endy = (lengY / 2.0f);
				double maxy = (lengY * 3.0f);
				for (double iy = -(maxy * 2.0f); iy <= maxy * 2.0f; iy += lengY) {
					drawos.mRenderer.addYTextLabel(iy, "");
				}

				drawos.mRenderer.setYAxisMin(-(maxy + endy));
				drawos.mRenderer.setYAxisMax(maxy + endy);
				
				// 限制X Y 
				double[] limits = new double[]{-150, 450, -((maxy + endy) * 2.0f),((maxy + endy) * 2.0f)};
				drawos.mRenderer.setPanLimits(limits);
				drawos.mRenderer.setZoomLimits(new double[]{-150, 450, -((maxy + endy) * 2.0f),
								((maxy + endy) * 2.0f)});
				
				
				// Always returns to the time trace, but PageDown's text is reset to "FFT" only
				// when the status is FFT.
				drawos.mDataset.addSeries(Multimeter.series1);
				mChartView.repaint(); 
								
			}
		}
		
	};
	
	/**
	 * Vertical scale per grid step parsed from Vpp; it also sets the Y axis range and labels.
	 */
	double lengY = 0;
	
	//初始化变量
	void loading()
	{
		// 设置标题
		triggerIco = OscilloscopeResolve99s.TriggerIco;		 	
		Bitmap bmp;
		// Trigger icon 1 and 2 choose two different images; any other value gets the third one.
		if (triggerIco == 1)
		{
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.downline);//获得篼图
		}
		else if (triggerIco == 2)
		{
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.upline);//获得篼图
		}
		else
		{
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.noline);//获得篼图
		}
		// Places the trigger image a quarter of the screen width plus 30 px from the left, e.g.
		// 230 px on an 800 px wide screen.
		int picleng = Pwidth/4+30;
		drawos.mRenderer.setBitmap(bmp, picleng, 10);//将图加载制定的位置
		drawos.mRenderer.setBottomY(20);//设置监Y轴超过多长是显示的
		curtime = formatdate(OscilloscopeResolve99s.Time, "yyyy-MM-dd HH:mm:ss", formatnowtime);
		drawos.mRenderer.setLeftChartTitle(curtime,60);// 设置标题
		
		del_bStatus = OscilloscopeResolve99s.OscilloscopeStatus;
		drawos.charlitle = del_bStatus;
		drawos.mRenderer.setChartTitle(del_bStatus);// 中间图标的标题
		// 不加此句的话，页数是不显示的
		if (del_bStatus.equals("REC")) {
			page = OscilloscopeResolve99s.page;
			drawos.mRenderer.setRightChartTitle("Page:" + page,0);// 设置右边的标题
			
		} else {
			drawos.mRenderer.setRightChartTitle("",0);
		}
		
		Vp_p = OscilloscopeResolve99s.Vp_p;//设置底部的参数
		drawos.mRenderer.setBottomChartTitle1("Vp-p=" + Vp_p);//底部1 Vpp
		// Keeps only the unit: "12.5mV" becomes ".mV" after removing digits and then "mV" after
		// removing the dot.
		Unit = Vp_p.replaceAll("\\d","");//去掉所有数字			
		Unit = Unit.replace(".", "");//去掉小数点
		
		Vpp = OscilloscopeResolve99s.Vpp;
		drawos.mRenderer.setBottomChartTitle2(Vpp);
		
		frequency = OscilloscopeResolve99s.Frequency;
		drawos.mRenderer.setBottomChartTitle3(frequency);
		
		samplingRate = OscilloscopeResolve99s.SamplingRate;
		drawos.mRenderer.setBottomChartTitle4(samplingRate);
		
		speedsign = OscilloscopeResolve99s.SpeedSign;
		drawos.mRenderer.setBottomChartTitle5("Fast");
		drawos.mRenderer.setBottomChartTitle6("Slow");
		// Both speed labels are always drawn; the active one is yellow and the other grey.
		if (speedsign.equals("Fast")) {
			drawos.mRenderer.setBottomChartTitle5TextColor(Color.YELLOW);
			drawos.mRenderer.setBottomChartTitle6TextColor(Color.rgb(145, 145, 145));
		} else {
			drawos.mRenderer.setBottomChartTitle6TextColor(Color.YELLOW);
			drawos.mRenderer.setBottomChartTitle5TextColor(Color.rgb(145, 145, 145));
		}
		
		//当查询出来的结果大于0的时候说明数据库里有了
		String sql = "select Time from "+dt99sBD.Oscilloscope_MAINTABLEMAIN_NAME+" where time='"+ quoteSqlText(OscilloscopeResolve99s.Time) + "'and MeterID='"+quoteSqlText(OscilloscopeResolve99s.OscMeterID)+"'";
		Cursor cursor = dt99sBD.selectDB(sql, null);
		if (HistoryNum != -1) {
			// Auto-saves the capture with an empty user name and BlueToothCommunicate.meterID; the
			// Back-key dialog saves with the signed-in name and OscMeterID instead.
			if (cursor.getCount()<1) {
				dt99sBD.insertSingleItem(OscilloscopeResolve99s.Time, del_bStatus, page, Vp_p, Vpp, frequency, samplingRate, triggerIco, 
						speedsign,1, "", BlueToothCommunicate.meterID, Multimeter.series1, Multimeter.series2);	
				Bundle bundle = getIntent().getExtras();
				if(Splash.ul_user.getUserName() != null)
					if(Splash.ul_user.getUserName().equals("")){
						islocal = true;				
					}else{
						islocal = bundle.getBoolean("IsLoacl");//判断是否本地浏览，如果不是本地浏览的不能上传
					}
			}
			else {
				// A capture found already stored counts as local, so the upload item is hidden.
				islocal = true; //只要是从数据库调出来的就不能再上传
			}
		}	
		cursor.close();
	}

	/**
	 * Doubles each single quote so a value can sit inside a quoted SQL literal; null is returned
	 * unchanged.
	 */
	private static String quoteSqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 格式化时间
	 */
	String formatdate(String time,String localformat,String formatTime) {
		String formattime = "";
		SimpleDateFormat sdf = new SimpleDateFormat(localformat);
		// 设置格式
		SimpleDateFormat sdf1 = new SimpleDateFormat(formatTime);
		// 设置格式
		try {
			Date date = sdf.parse(time);
			formattime = sdf1.format(date);
			/** 1.时间格式要定义 再配合parse */
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formattime;
	}
	/**
	 * 返回首页
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{	
			// Set first so a pending hide timer posts nothing while the screen closes.
			backflag=false;
			//如果是从历史记录过来的则进入的时候先查询数据是否在里面，如果在里面就不保存，如果不在就可以选择是否保存在数据库里面。
			try 
			{
				// Only screens opened with HistoryNum -1 ask about saving, and only when the
				// capture is not yet in the table.
				if (HistoryNum == -1) {
					String sql = "select Time from "+dt99sBD.Oscilloscope_MAINTABLEMAIN_NAME+" where time='"+ quoteSqlText(OscilloscopeResolve99s.Time) + "'and MeterID='"+quoteSqlText(OscilloscopeResolve99s.OscMeterID)+"'";
					Cursor cursor = dt99sBD.selectDB(sql, null);
					int stored = cursor.getCount();
					cursor.close();
					if (stored<1) {
						ShowMessBox(SaveDataToSQL);
						// Consumes the key so the dialog decides whether to finish; the receiver
						// stays registered until onDestroy.
						return true;
					}					
				}
				DT99Smeter.firstOSC = true;				
				// Wrapped in the try because unregistering a receiver that is not registered
				// throws; any such failure is ignored and closing continues.
				unregisterReceiver(mReceiver);	
			} catch (Exception e) {
			}
			
			if (timer != null) 
			{
				timer.cancel();
			}
			if (FFTbutton.isShowing()) 
			{
				FFTbutton.dismiss();
			}
			finish();	
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// However the screen closes, its receiver and hide timer go with it.
		try {
			// Back may already have unregistered the receiver, in which case this throws and the
			// exception is ignored.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * 保存到数据库的提示函数
	 */
	public void ShowMessBox(String msg)
	{
		new AlertDialog.Builder(this)
		.setTitle("Info")
		.setMessage(msg)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dt99sBD.insertSingleItem(OscilloscopeResolve99s.Time, del_bStatus, page, Vp_p, Vpp, frequency, samplingRate, triggerIco, 
						speedsign,1, Splash.ul_user.getUserName(), OscilloscopeResolve99s.OscMeterID, Multimeter.series1, Multimeter.series2);
				 finish();
			}
		})
		.setNeutralButton("No", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				OscilloscopeCurver.this.finish();				
			}
		})
		.show();
	}
	
	/** 显示菜单前重建菜单项 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt every time it opens, so the upload item follows the current islocal
		// value and sign-in state.
		menu.clear();
		menu.addSubMenu(0, 0, 0, saveimage).setIcon(
				R.drawable.saveimage);	
		menu.add(0, 1, 0, saveCSV).setIcon(
				R.drawable.icotocsv);
		menu.add(0, 3, 0, meterstatistics).setIcon(R.drawable.statisticsimg);
		// Upload (id 2) is added only for a non-local capture with a signed-in user; ids 0, 1 and
		// 3 always appear.
		if(!islocal && !Splash.ul_user.getUserName().equals("")){
			menu.add(0, 2, 0, OSCUpload).setIcon(R.drawable.uploadimage);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case 0:
			// 保存图表
			mChartView.repaint();
			Bitmap bitmap = mChartView.toBitmap();
			drawos.toBitmap(bitmap,getApplicationContext(),Savefolder);

			break;
			
		case 1://将数据变成Excel	
			String temptstr = "   ";
			// The CSV header line joins the readings with three spaces, followed by a
			// tab-separated column header.
			String str = curtime+temptstr+del_bStatus+temptstr+page+temptstr+Vp_p+temptstr+Vpp+temptstr+
					frequency+temptstr+samplingRate+temptstr+speedsign+"\r\n";
			String datahead = "NO.\tDataValue\r\n";
			drawos.toCSV(getApplicationContext(),Multimeter.series1, Multimeter.series2, str+datahead,del_bStatus,Savefolder);
			break;
		case 2://上传数据到服务器				
			// Runs on its own thread so the database work and network upload do not block the UI.
			Thread updataosc = new uploadoscdata();
			updataosc.start(); 
			break;
		case 3:
			//跳到统计页面
			Intent intent = new Intent();
			intent.setClass(this, MeterStatistics.class);
			
			Statistics.projectname = "Oscilloscope";
			Statistics.firsttime = curtime;
			Statistics.endtime = "---";
			Statistics.username = Splash.ul_user.getUserName();
			try{
				// OscMeterID is split at the first "|": "M1|42" gives name "M1" and id "42", and
				// text without "|" becomes the name with an empty id.
				int leng = OscilloscopeResolve99s.OscMeterID.indexOf("|");
				String metername ;
				String meterid ;
				if(leng == -1){
					metername = OscilloscopeResolve99s.OscMeterID;
					meterid = "";
				}else{
					metername = OscilloscopeResolve99s.OscMeterID.substring(0,leng);
					meterid = OscilloscopeResolve99s.OscMeterID.substring(leng+1,OscilloscopeResolve99s.OscMeterID.length());
				}
				Statistics.multimetername = metername;
				Statistics.meterid = meterid;
				Statistics.SampleCount = (Multimeter.series1.getItemCount() + Multimeter.series2.getItemCount())+"";
				Statistics.TimeRange = "---";
				Statistics.SampleFreq = OscilloscopeResolve99s.Frequency;
				// All figures except the count come from series1 alone; the sample count adds both
				// series.
				Statistics.MinMax = toDecimalt(Multimeter.series1.getMinY())+" , "+toDecimalt(Multimeter.series1.getMaxY());  
				Statistics.Mean = toDecimalt(Multimeter.series1.getMean());
				Statistics.Sample = toDecimalt(Multimeter.series1.getSample());
				Statistics.Pop = toDecimalt(Multimeter.series1.getPOP());
				Statistics.Rms = toDecimalt(Multimeter.series1.getRMS());
				Statistics.Ave = toDecimalt(Multimeter.series1.getAVE());
			}catch(Exception e){
				
			}
			// The statistics screen is opened even if filling the fields above failed part way.
			startActivity(intent);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Formats with at most four decimals and no trailing zeros, e.g. 3.14159 gives "3.1416" and
	 * 2.0 gives "2"; returns "" if formatting fails.
	 */
	String toDecimalt(double data){
		String mean="";
		try{
			DecimalFormat df = new DecimalFormat("0.####");
			mean = df.format(data);
		}catch(Exception e){
			
		}
		return mean;
	}
	/**
	 * Shows the toolbar at the given chart point and schedules it to hide after 3000 ms, or hides
	 * it if already shown; it always returns false.
	 */
	boolean toolbutton(int chickx,int chicky)
	{
		if (!pop.isShowing()) {
			// Cancels an older timer so only one pending hide runs at a time.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			TimerTask task = new TimerTask() {
				// Created while the task is built on the UI thread, so handleMessage runs there
				// and may touch the popups; the timer thread only sends the message.
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.what) {

						case 1:
							if (pop.isShowing()
									|| showtextdata.isShowing()) {
								showView(false, 0, 0);
								if (timer != null) 
								{
									timer.cancel();
								}
							}

							break;
						}
						super.handleMessage(msg);
					}
				};

				public void run() {
					// Posts nothing once Back has been pressed.
					if(backflag){
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					}
				}
			};						
			showView(true,chickx,chicky);
			timer.schedule(task, 3000);
		}
		else {
			showView(false,chickx, chicky);
		}
		return false;
	}
	
	public void showView(Boolean boo, int x, int y) {
		if (boo) {							
			// Opens the toolbar 3 px left and 10 px below the point; false dismisses both popups.
			pop.showAtLocation(mChartView,Gravity.NO_GRAVITY, x-3, y + 10);
		} else {
			if (pop.isShowing()) {
				pop.dismiss();
			}
			if (showtextdata.isShowing()) {
				showtextdata.dismiss();
			}
		}
	}
	/** 获取x,y点所在的数据 */
	protected void getPointData(int pointnum) 
	{
		if (pointnum != -1) 
		{
			try 
			{
				double dou = drawos.mDataset.getSeriesAt(0).getX(pointnum);
				String NO = (int)dou + "";
				String temp = Double.toString(drawos.mDataset.getSeriesAt(0).getY(pointnum));
				BigDecimal bg = new BigDecimal(temp);
				// Plain notation avoids exponents: Double.toString gives "1.0E-4", which becomes
				// "0.00010".
				String DataY =  bg.toPlainString();
				String fftflag =  PageDown.getText().toString();
				String Freq ;
				String gettext = " NO.:" + NO + "\n Voltage:" + DataY+Unit;
				if (fftflag.equals("return"))
				{					
					Freq = "\n Freq:" + drawos.mDataset.getSeriesAt(0).getUnit(pointnum);
					gettext = " NO.:" + NO + "\n data:" + DataY+Freq;
				}
				popshowdatatext.setText(gettext);
				
				showtextdata.showAtLocation(mChartView,Gravity.RIGHT | Gravity.TOP, 50, 100);
			} 
			catch (Exception e)
			{

			}
		}
	}
	/**
	 * Chart coordinates of the last down or up touch; MOVE compares against them to detect a drag.
	 */
	int x1 = 0;
	int y1 = 0;
	/**
	 * On down, finds the nearest plotted point and shows its value; on up, anchors the toolbar to
	 * that point; on a move of more than 30 px it hides both popups.
	 */
	class mcharonclick implements View.OnTouchListener 
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			
			int showtextid =  v.getId();
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) 
			{
				try 
				{
					if (pop.isShowing()) 
					{
						pop.dismiss();
					}
					if (showtextid == popshowdatatext.getId()) 
					{
						// 将当然位置装换成绝对位置的浏览
						int[] location1 = new int[2];
						mChartView.getLocationOnScreen(location1);

						int[] location = new int[2];
						popshowdatatext.getLocationOnScreen(location);
						// Converts a touch on the value popup into chart coordinates: with the
						// chart at screen (0,100), the popup at (500,150) and the event at
						// (10,20), x1 is 510 and y1 is 70.
						x1 = location[0] + (int) event.getX() - location1[0];
						y1 = location[1] + (int) event.getY() - location1[1];
					} 
					else 
					{
						x1 = (int) event.getX();
						y1 = (int) event.getY();
					}
					// Ponts is kept for the UP branch, which reuses the point positions from this
					// DOWN.
					Ponts = mChartView.getPontAll();// 获得所有的数据
					// 获得点击在哪个点
					int pointnum = drawos.GetClickPointNum(Ponts, x1, y1);
					
					getPointData(pointnum);
				} catch (Exception e) {
					return false;
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				int ptx = 0, pty = 0;
				try 
				{
					if (showtextid == popshowdatatext.getId()) 
					{
						// 将当然位置装换成绝对位置的浏览
						int[] location1 = new int[2];
						mChartView.getLocationOnScreen(location1);

						int[] location = new int[2];
						popshowdatatext.getLocationOnScreen(location);
						x1 = location[0] + (int) event.getX() - location1[0];
						y1 = location[1] + (int) event.getY() - location1[1];
					} 
					else 
					{
						x1 = (int) event.getX();
						y1 = (int) event.getY();
					}
					int pointnum = drawos.GetClickPointNum(Ponts, x1, y1);
					if (pointnum != -1) 
					{

						// The toolbar is placed at the point's pixel position, not at the finger.
						ptx = (int) Ponts.get(pointnum).x;
						pty = (int) Ponts.get(pointnum).y;
						toolbutton(ptx, pty);
					}
				} catch (Exception e) {
					return false;
				}
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) 
			{
				int x2 = 0, y2 = 0;
				if (showtextid == popshowdatatext.getId()) 
				{
					// 将当然位置装换成绝对位置的浏览
					int[] location1 = new int[2];
					mChartView.getLocationOnScreen(location1);

					int[] location = new int[2];
					popshowdatatext.getLocationOnScreen(location);
					x2 = location[0] + (int) event.getX() - location1[0];
					y2 = location[1] + (int) event.getY() - location1[1];
				}
				else
				{
					x2 = (int) event.getX();
					y2 = (int) event.getY();
				}
				// A drag of over 30 px on either axis from the down position closes both popups.
				if (Math.abs(x2 - x1) > 30 || Math.abs(y2 - y1) > 30) 
				{
					if (pop.isShowing()) 
					{
						pop.dismiss();
					}
					if (showtextdata.isShowing())
					{
						showtextdata.dismiss();
					}

				}
			}
			// Returning false leaves the event to the chart's own handling, so panning and zooming
			// still work.
			return false;
		}
	}
	/**
	 * Switches the chart between the time trace and the FFT trace; the button's own text records
	 * which one is shown and getPointData reads it.
	 */
	class PageDown implements View.OnClickListener
	{

		@Override
		public void onClick(View v) 
		{
			if (pop.isShowing())
			{
				pop.dismiss();
				// The value popup is dismissed only when the toolbar is also showing.
				showtextdata.dismiss();
			}	
			if (PageDown.getText().toString().equals("return"))
			{
				// Back to the time trace: X labels every 25 up to 300, series1 plotted, text set
				// to "FFT".
				drawos.mRenderer.clearXTextLabels();// 清除X标示
				for (int ix = -150; ix <= 450; ix += 25) 
				{// 绘制X轴的标示
					drawos.mRenderer.addXTextLabel(ix, "");
				}
				drawos.clearCurve();
				drawos.mRenderer.setXAxisMax(300);
				PageDown.setText("FFT");
				drawos.mDataset.addSeries(Multimeter.series1);			
				mChartView.repaint();
			}
			else 
			{
				// To the FFT trace: denser X labels every 10, X axis up to 120, series2 plotted,
				// text set to "return".
				drawos.mRenderer.clearXTextLabels();// 清除X标示
				for (int ix = -150; ix <= 450; ix += 10) 
				{// 绘制X轴的标示
					drawos.mRenderer.addXTextLabel(ix, "");
				}
				drawos.clearCurve();
				drawos.mRenderer.setXAxisMax(120);
				drawos.mDataset.addSeries(Multimeter.series2);			
				PageDown.setText("return");
				mChartView.repaint();
			}		
		}
	} 
	
	/**
	 * Runs on the UI thread and shows the FFT toggle when initPopupWindow sends message 1.
	 */
	private Handler mHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case 1:
					FFTbutton.showAtLocation(mChartView, Gravity.RIGHT | Gravity.TOP, 100, 45);
					break;
			}
		}	
	};

	/**
	 * Timer task that only sends message 1 to mHandler, since the popup must not be shown from the
	 * timer thread.
	 */
	private class initPopupWindow extends TimerTask 
	{
		public void run() 
		{
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
		}
	};
	/**
	 * Marks the capture as uploaded by the current user, gathers the readings and the highest
	 * GroupNum data rows, and hands them to the upload service.
	 */
	class uploadoscdata extends Thread
    {
		public void run()
		{
			try
			{
				//设置上传标记与用户名
				String sql1 = "update "+dt99sBD.Oscilloscope_MAINTABLEMAIN_NAME+" set UserName='"+
											Splash.ul_user.getUserName().replace("'", "''")+"'";
				dt99sBD.updateTable(sql1);
				int maxgroud = dt99sBD.getOscilloscopeMaxGroupNum(dt99sBD.Oscilloscope_DataTABLEMAIN_NAME,"");
				// Only the samples of the highest GroupNum are uploaded, one WaveInfoData per row.
				String sql = "select * from "+dt99sBD.Oscilloscope_DataTABLEMAIN_NAME +" where GroupNum="+maxgroud;
				Cursor cur = dt99sBD.selectDB(sql, null);			
				
				PublicUploadInterface oscup= new PublicUploadImpl(getApplicationContext());
				WaveInfo waveInfo = new WaveInfo();
				// The count of rows sent equals the rows in the highest group read below.
				waveInfo.setDataNum(cur.getCount());
				waveInfo.setGroupNum(maxgroud);
				waveInfo.setDel_Bstatus(OscilloscopeResolve99s.OscilloscopeStatus);
				waveInfo.setFrequency(OscilloscopeResolve99s.Frequency);
				waveInfo.setMeterID(OscilloscopeResolve99s.OscMeterID);
				waveInfo.setPage(OscilloscopeResolve99s.page);
				waveInfo.setSamplingRate(OscilloscopeResolve99s.SamplingRate);
				waveInfo.setSpeedSign(OscilloscopeResolve99s.SpeedSign);
				waveInfo.setTriggerIco(OscilloscopeResolve99s.TriggerIco);
				waveInfo.setUserName(Splash.ul_user.getUserName());
				waveInfo.setVp_p(OscilloscopeResolve99s.Vp_p);
				waveInfo.setVpp(OscilloscopeResolve99s.Vpp);
				waveInfo.setWaveStartTime(OscilloscopeResolve99s.Time);
				
				List<WaveInfoData> waveInfoDatas = new ArrayList<WaveInfoData>();
				for (int i = 0; i < cur.getCount(); i++)
				{
					cur.moveToPosition(i);
					WaveInfoData wadata = new WaveInfoData();
					wadata.setDataValue(cur.getString(cur.getColumnIndex("DataValue")));
					wadata.setFftStatus(cur.getString(cur.getColumnIndex("FFTStatus")));
					wadata.setFreqValue(cur.getString(cur.getColumnIndex("FreqValue")));
					wadata.setUserName(Splash.ul_user.getUserName());
					waveInfoDatas.add(wadata);
				}
				// The cursor and helper are closed only after the upload call returns; an
				// exception skips both and is only logged.
				oscup.addMeterMapValue("PLD_OSCILLOMETER_0232", waveInfo, waveInfoDatas, dt99sBD, 999);
				
				cur.close();
				dt99sBD.close();
				 
			}catch(Exception e)
			{
				Log.e("==============>错误",String.valueOf(e.getMessage()));
			}
			super.run();
		}
    }
}
