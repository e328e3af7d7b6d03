/*
 * Shows one stored recording of multimeter readings as a paged line chart with tap-to-inspect
 * popups. onCreate reads the Intent extras, and adddata starts a background ChildThread that fills
 * the static TempDataArray from SQLite. The thread then posts msg_Key to myHandler, which computes
 * the page count and calls getPagedata to copy up to 1000 rows into the static Multimeter.series.
 * The page buttons, touch listener, menu actions and back key all read or clear that shared
 * series. The menu saves it as an image or a tab-separated file, or publishes statistics; back may
 * offer to store it as a new cycle.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.Toast;

import com.norribex.androidclient.DrawCurver.Multimeter;
import com.norribex.androidclient.entity.UpMultimeterDatas;
import com.norribex.database.sqlite.DT9969DBHelper;
import com.norribex.database.sqlite.DT99SDBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;

public class DT9969Curver extends Activity
{
	/**
	 * Holds the chart dataset and renderer; the plotted points themselves live in the static
	 * Multimeter.series, which outlives this activity until it is cleared.
	 */
	Multimeter multimeter = new Multimeter();
	public GraphicalView mChartView;
	Button PageUp,PageDown;
	private Thread mThread;
	boolean threadstat = false;
	/**
	 * Shared by every instance of this activity; ChildThread clears and fills it on its own
	 * thread, and the UI thread only reads it after msg_Key arrives.
	 */
	public static List<UpMultimeterDatas> TempDataArray = new ArrayList<UpMultimeterDatas>();
	String TableName = "";
	private DT9969DBHelper dt9969DB;
	private DT99SDBHelper dt99sDB;
	/**
	 * Incremented once per row read by getSqliteData.
	 */
	int HisNum = 0;
	String metertype = "";
	String saveimage = "";
	String formatnowtime;
	String saveCSV = "";
	String meterstatistics = "";
	boolean SDIsPresence = false;
	/**
	 * Cleared by the back key so ChildThread stops reading rows and does not post msg_Key.
	 */
	boolean loadingflag = true;
	String SaveDataToSQL = "";
	/**
	 * Cleared by the back key so a pending auto-hide TimerTask posts nothing.
	 */
	boolean backflag = true;
	String insSDcard = "";
	ProgressDialog pDialog = null;
	/**
	 * Number of 1000-row pages in TempDataArray, set when loading finishes; getPagedata rejects
	 * pages above it.
	 */
	int maxpagenum = 0;
	private Handler myHandler;
	protected static final int msg_Key = 0x1234;
	String strtime = "";
	String meterID = "";
	String ProcessData = "";
	String Savefolder = "";
	/**
	 * Chart coordinates of the last down or up touch; ACTION_MOVE measures the drag distance from
	 * them.
	 */
	int x1=0,y1=0;
	
 	int Pwidth;
    int Pheight;
    
    LayoutInflater inflater;
    PopupWindow pop;
    PopupWindow datapagebutton;
    PopupWindow showtextdata;
    
    Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.curverchar);
		
		// Checked once at creation; both save actions rely on this value rather than re-checking
		// storage.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			SDIsPresence = true;
		else	
			SDIsPresence = false;
		
		Display display = getWindowManager().getDefaultDisplay();
		Pwidth = display.getWidth();
		Pheight = display.getHeight();
		
		dt9969DB = new DT9969DBHelper(this);
		dt99sDB = new DT99SDBHelper(this);
		// The extras must be present, since bundle is used unchecked. HistoryNum selects the Cycle
		// to load; -1 and -2 skip the database read, and -1 also makes the back key offer to save.
		bundle = this.getIntent().getExtras();
		HistoryNum = bundle.getInt("HistoryNum");
		strtime = bundle.getString("StrTime");
		TableName = bundle.getString("TableName");
		meterID = bundle.getString("MeterId");
		saveimage = getResources().getString(R.string.menuSaveBitmap);
		saveCSV =  getResources().getString(R.string.menuSaveCSV);
		meterstatistics = getResources().getString(R.string.MeterStatistics);
		SaveDataToSQL = getResources().getString(R.string.SaveWebDataToSQL);
		String charlitle = getResources().getString(R.string.setHistotyChartTitle);
		metertype = bundle.getString("MeterType");
		formatnowtime = getResources().getString(R.string.formattime);
		insSDcard = getResources().getString(R.string.insertSDcard);
		ProcessData = getResources().getString(R.string.ProcessData);
		Savefolder = getResources().getString(R.string.app_name);
		
		// The null test must come before equals, otherwise a missing MeterType extra would throw.
		if(metertype ==null)
			metertype =charlitle;
		
		if(metertype.equals(""))
			metertype =charlitle;
		
		multimeter.charlitle =strtime;	
		multimeter.InitializationMultimeter();
		// Safe before mChartView exists: myHandler is bound to the UI thread, so msg_Key is
		// handled only after onCreate returns.
		adddata();

		 inflater=(LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		 View layout1 = inflater.inflate(R.layout.toolbar,null);
		 pop = new PopupWindow(layout1, 44, 44);
		 
		 View pagebutton = inflater.inflate(R.layout.datapageboolbar,null);
		 datapagebutton = new PopupWindow(pagebutton, 300, 40);
		 
		 View showdata = inflater.inflate(R.layout.showcurvertext,null);
		 showtextdata = new PopupWindow(showdata, 300, 100);
 
		mChartView = ChartFactory.getLineChartView(this, multimeter.mDataset, multimeter.mRenderer);
		mChartView.setBackgroundResource(R.drawable.curbackimg);
		
		mChartView.setZoomBe(0.05f);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.chart);
		ViewGroup.LayoutParams laParams = layout.getLayoutParams();
	    // Sizes are scaled from an 800x480 reference, e.g. on 1280x720 the height is 720-90=630
	    // and the width is 1280-32=1248.
	    laParams.height=Pheight-(int)((Pheight/480.0)*60);
	    laParams.width=Pwidth-(int)((Pwidth/800.0)*20);
	    layout.setLayoutParams(laParams);
	   
	    int pxtop = layout.getPaddingTop();
	    int pxleft=layout.getPaddingLeft();
	    int pxright=layout.getPaddingRight();
	    int pxbottom=layout.getPaddingBottom();
	    
	    // Both extra paddings scale with Pheight, e.g. Pheight 720 adds 27 px to the left and top.
	    pxleft = pxleft+(int)((Pheight/800.0)*30);
	    pxtop = pxtop+(int)((Pheight/800.0)*30);
	    
	    layout.setPadding(pxleft, pxtop, pxright, pxbottom);
		
		layout.addView(mChartView);
		
		PageUp = (Button)pagebutton.findViewById(R.id.pageup);
		PageDown = (Button)pagebutton.findViewById(R.id.pagedown);
		PageNum = (TextView)pagebutton.findViewById(R.id.datapagenum);
		
		popshowdatatext = (Button)showdata.findViewById(R.id.showdattext);
		
		PageUp.setOnTouchListener(new OnPageUp());
		PageDown.setOnTouchListener(new PageDown());
		// The same listener class serves the chart and the popup button, so touches on the popup
		// still map to chart points.
		mChartView.setOnTouchListener(new mcharonclick());
		popshowdatatext.setOnTouchListener(new mcharonclick());
	}
	
	/**
	 * When the toolbar popup is hidden, shows it at the given point and schedules an auto-hide
	 * after 3 s; otherwise hides the popups. A fresh Timer is made because a cancelled one cannot
	 * schedule again. Always returns false.
	 */
	boolean toolbutton(int chickx,int chicky)
	{
		if(!pop.isShowing())
		{
			if(timer!=null)
				timer.cancel();
			timer = new Timer();
			// hides the popups again after three seconds
		    TimerTask task = new TimerTask() 
		    {
		  	     // Runs on the Timer thread, so it only posts a message; the popups are dismissed
		  	     // in the handler on the UI thread.
		  	     public void run() 
		  	     {
		  	    	 if(backflag)
		  	    	 {
		  	    		 Message message = new Message();     
		  	    		 message.what = 1;     
		  	    		 handler.sendMessage(message); 
		  	    	 }
		  	    }
	
		  	    // Built when the TimerTask is constructed inside a touch callback, so it is bound
		  	    // to the UI thread's looper.
		  	    Handler handler = new Handler() 
		  	    {     
		  	    	  public void handleMessage(Message msg) 
		  	    	  {     
		  	    		 switch (msg.what) 
		  	    		 { 
		  	    			 // Case 1 falls through into the empty default.
		  	    			 case 1:   
		  	    				 if(pop.isShowing()||showtextdata.isShowing())
		  	    				 {
		  	    					 showView(false, 0, 0);
		  	    					 if(timer!=null)
		  				    			   timer.cancel();
		  	    				 }
		  	    			default:  
		  	    							 
		  	    		}    
		  	    		super.handleMessage(msg);    
		  	    	}     
			    }; 
		    };
		    showView(true,chickx,chicky);
		    timer.schedule(task, 3000);
		}
		else
			showView(false,chickx,chicky);
		
		return false;
	}
	
	public void showView(Boolean boo,int x,int y)
	{
		if(boo == true)
		{
			// Placed 3 px left of and 10 px below the touched point, relative to the chart's
			// window.
			pop.showAtLocation(mChartView,Gravity.NO_GRAVITY, x-3, y+10);
		}
		else
		{
			if(pop.isShowing())
				pop.dismiss();
			if(showtextdata.isShowing())
				showtextdata.dismiss();
		}
	}
	
	Button popshowdatatext; 
	ArrayList<PointF> Ponts;
	/**
	 * pointnum is an index into Multimeter.series, or -1 when no point was hit, in which case
	 * nothing is shown.
	 */
	protected void getPointData(int pointnum)
	{
		try
		{	
			if(pointnum!=-1)
			{
				String temp = Double.toString(Multimeter.series.getY(pointnum));
				// Avoids scientific notation, e.g. 1.0E-5 becomes 0.000010.
				BigDecimal bg  = new BigDecimal(temp);
				String DataY = bg.toPlainString();
				// Overload rows are plotted at 5000, so their stored text OL is shown instead of
				// the number.
				if(Multimeter.series.getStrDatavalue(pointnum).equals("OL"))
					DataY = "OL";
				String fun = Multimeter.series.getFun(pointnum);
				String unit = Multimeter.series.getUnit(pointnum);
				String time =formatdate(Multimeter.series.getTime(pointnum));
				String gettext="Fun:"+fun+"\nData:"+DataY+unit+"\nTime:"+time;
				popshowdatatext.setText(gettext);
				showtextdata.showAtLocation(mChartView,Gravity.TOP | Gravity.RIGHT, 50, 100);
			}
		}
		catch(Exception ex){}
	}
	
	void adddata()
	{
		// Handles msg_Key on the UI thread: closes the progress dialog, counts pages, plots page 1
		// and shows the page bar.
		myHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
			switch (msg.what) 
			{		
				case msg_Key:
				{
					Log.e("+++++++++++", "111111111111111111");
					pDialog.cancel();
					// Rounds up, e.g. 2500 rows give 2 full pages plus a remainder of 500, so 3
					// pages; an empty list gives 0.
					maxpagenum = TempDataArray.size()/1000;
					int Remaindernum = TempDataArray.size()%1000;
					if(Remaindernum!=0)
						maxpagenum++;
					
					// Page 1 covers rows [0, 1000), or fewer when the list is shorter.
					if(TempDataArray.size()<1000)
						getPagedata(0,TempDataArray.size());
					else
						getPagedata(0,1000);
					try{
						// If the popup cannot be shown, the catch returns before
						// super.handleMessage runs.
						datapagebutton.showAtLocation(mChartView,Gravity.NO_GRAVITY, 250, Pheight-60);
						}
					catch(Exception ex){return;}
				}	
				default:   
			}
			super.handleMessage(msg);
		}
	};	
		// The loader posts to myHandler, so it starts once the handler exists.
		// Loading starts only once, because threadstat becomes true after the first load.
		if(!threadstat)
		{
			// The dialog is created before the thread starts so the handler can cancel it when
			// loading ends.
			pDialog = new ProgressDialog(this);
			isloadingwebdata(ProcessData);
			mThread = new ChildThread();
			mThread.start();
		}
}
	
	/**
	 * Re-formats a stored yyyy-MM-dd HH:mm:ss time using the pattern from the formattime resource;
	 * returns an empty string if parsing fails.
	 */
	String formatdate(String time)
	{
		String formattime="";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat(formatnowtime);
		try {
			Date date = sdf.parse(time);
			formattime = sdf1.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formattime;
	}
	
	int HistoryNum;
	
	Bundle bundle;
	TextView PageNum;
	/**
	 * Plots rows [startnum, endnum) of TempDataArray, then rescales the axes and repaints. The
	 * page number is startnum/1000+1, e.g. startnum 2000 gives page 3.
	 */
	public void getPagedata(int startnum,int endnum)
	{
		int pagedatanum = (startnum/1000)+1;
		if (pagedatanum>maxpagenum||startnum<0)
		{
			// Out-of-range pages return early, except when HistoryNum is -1. In that case
			// TempDataArray is empty after ChildThread, so the series already present is kept and
			// only the axes below are rescaled.
			if(HistoryNum != -1)
				return;
		}
		else
		{
			multimeter.mRenderer.setXAxisMin(startnum);
			// This range is replaced by the 500-point window set further down.
			multimeter.mRenderer.setXAxisMax(startnum + 100);
			PageNum.setText(new StringBuilder().append(pagedatanum).append("/").append(maxpagenum).toString());
			
			// Clamps the last page, e.g. rows 2000..3000 with 2500 rows become 2000..2500.
			if(endnum>TempDataArray.size())
				endnum = TempDataArray.size();
			
			Multimeter.series.clear();
			for(int i=startnum;i<endnum;i++)
			{
				UpMultimeterDatas ud = TempDataArray.get(i);
				String fun = ud.getFun();
				double data = ud.getData();
				String unit = ud.getUnit();
				String time = ud.getTime();
				String strvlauedata;
				// 100000 marks an overload reading, plotted at 5000
				if(data == 100000)
				{
					strvlauedata = "OL";	
					data = 5000;
				}
				else
				{				
					strvlauedata = new StringBuilder().append(data).toString();
				}				
				// X is the 1-based row number, so row 0 is plotted at x=1; PageUp and PageDown
				// derive pages from these X values.
				Multimeter.series.add((i+1), data, time, fun, unit,strvlauedata); 
			}
		}
		
		// Shows at most 500 points at first, e.g. page 2 with 1000 points shows x 1000..1500.
		if(Multimeter.series.getItemCount()>500)
		{
			multimeter.mRenderer.setXAxisMax(startnum+500);
			multimeter.mRenderer.setXAxisMin(startnum);
		}
		else
		{
			multimeter.mRenderer.setXAxisMax(Multimeter.series.getItemCount()+startnum);
			multimeter.mRenderer.setXAxisMin(startnum);
		}
	
		double setminy = 0;
		double setmaxy = 0;
		
		double maxy = Multimeter.series.getMaxY();
		double miny = Multimeter.series.getMinY();
		
		double tempmaxY = Math.abs(maxy);
		double tempminY = Math.abs(miny);
		
		// Adds a margin of 5% of |max|+|min| on each side, e.g. max 12, min -3 gives -3.75..12.75.
		setminy =miny-(tempmaxY+tempminY)/20;
		setmaxy =maxy+(tempmaxY+tempminY)/20;
		
		// The bounds are equal only when every value is 0; the range then widens to -10..10.
		if(setmaxy == setminy)
		{
			setminy = setminy-10;
			setmaxy = setmaxy+10;
		}
			
		// The format's decimal point is '.', which parseDouble reads in any locale.
		DecimalFormat df = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
		
		// Rounds both bounds to at most two decimals.
		setmaxy = Double.parseDouble(df.format(setmaxy));
		setminy = Double.parseDouble(df.format(setminy));
		
		// Replaces a bound that rounded to exactly 0, e.g. 0.004 becomes 0 and then 0.01.
		if(setmaxy ==0)
			setmaxy = 0.01;
		
		if(setminy ==0)
			setminy = -0.01;

		multimeter.mRenderer.setYAxisMax(setmaxy); 
		multimeter.mRenderer.setYAxisMin(setminy);
	
		// Uses a smaller zoom step when there are fewer than 200 points.
		if(Multimeter.series.getItemCount()<200)
			mChartView.setZoomBe(0.02f);
		else
			mChartView.setZoomBe(0.09f);
		
		mChartView.repaint();
	}
	
	/**
	 * Background loader. It clears TempDataArray, reads this cycle's rows through getSqliteData
	 * until the cursor ends or loadingflag is cleared, closes the cursor and the helper, then
	 * posts msg_Key. For HistoryNum -1 or -2 it posts msg_Key with the list left empty.
	 */
	class ChildThread extends Thread
	{
		@Override
		public void run() 
		{	
			try
			{
				Log.e("+++++++++++", "2222222222222222");
				Cursor c;
				TempDataArray.clear();
				if(HistoryNum != -1&&HistoryNum != -2)
				{
					// The table name and cycle number come straight from the Intent extras.
					c = dt9969DB.selectDB("select * from "+TableName+" where Cycle="+HistoryNum,null);
					if(c.moveToFirst())
					{
						do
						{
							getSqliteData(c);
						}while(c.moveToNext()&&loadingflag);
					}
					c.close();
					dt9969DB.close();
					
					// Set only on the database path; adddata checks it before starting another
					// load.
					threadstat =true;
					if(loadingflag)
					{
						Message msg = new Message();  
						msg.what = msg_Key;  
						myHandler.sendMessage(msg); 
					}
				}
				else
				{
					if(loadingflag)
					{
						Message msg = new Message();  
						msg.what = msg_Key;  
						myHandler.sendMessage(msg); 
					}
				}
			}
			catch(Exception ex){}
		}
	}
	
	/**
	 * Appends one row to TempDataArray on the loader thread. meterID is overwritten on each row,
	 * so it ends up holding the last row's value.
	 */
	public void getSqliteData(Cursor c)
	{
		HisNum++;
		String fun = c.getString(c.getColumnIndex("Fun"));
		double data = c.getDouble(c.getColumnIndex("DataValue"));
		String unit = c.getString(c.getColumnIndex("Unit"));
		String time = c.getString(c.getColumnIndex("Time"));
		meterID = c.getString(c.getColumnIndex("MeterID"));
		
		UpMultimeterDatas ud = new UpMultimeterDatas();
		ud.setFun(fun);
		ud.setData(data);
		ud.setUnit(unit);
		ud.setTime(time);
		TempDataArray.add(ud);
	}
	
	 @Override 
	 public boolean onCreateOptionsMenu(Menu menu)
	 { 
		// Item ids 0, 1 and 2 select the cases in onOptionsItemSelected.
		menu.addSubMenu(0,0, 0, saveimage).setIcon(R.drawable.saveimage);
		menu.add(0,1, 0, saveCSV).setIcon(R.drawable.icotocsv);
		menu.add(0,2, 0, meterstatistics).setIcon(R.drawable.statisticsimg);
	  return super.onCreateOptionsMenu(menu);
	 }
	
	@Override
	 public boolean onOptionsItemSelected(MenuItem item)
	{ 
	  switch(item.getItemId())
	  { 
		  case 0://保存图片
			  {		
				 // Repaints first so the bitmap shows the chart's current state.
				 mChartView.repaint();
				 Bitmap bitmap = mChartView.toBitmap();
					try 
					{
						if(SDIsPresence)
						{
							File dir = Environment.getExternalStorageDirectory();
							// Files go under external storage in a folder named by the app_name
							// resource, created if missing.
							File destDir = new File(dir.toString()+ "/"+Savefolder+"/Image");
							if(!destDir.exists()) 
							{
								destDir.mkdirs();
							}
							
							Date curDate = new Date(System.currentTimeMillis());		
							// Names come from the current time down to the second, so two saves in
							// the same second share a name.
							SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyyHHmmss"); 
							String   Daytime = formatter.format(curDate);
							File file = new File(dir.toString()+ "/"+Savefolder+"/Image/"+Daytime+".jpg");
							
							FileOutputStream output = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
							output.close();
							
							Toast.makeText(this, getResources().getString(R.string.historycurversave), Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(this, insSDcard, Toast.LENGTH_LONG).show();
						}
					}
					catch (Exception e) 
					{
						e.printStackTrace();
						Toast.makeText(this, getResources().getString(R.string.historycurversavefali)+e.getMessage(), Toast.LENGTH_LONG).show();
					}				
			  } 
			  	break; 
		  // Writes only the points currently in Multimeter.series, which is one page, as
		  // tab-separated lines after a header.
		  case 1:
			   {
				   try 
					{
					   if(SDIsPresence)
					   {
						   	File dir = Environment.getExternalStorageDirectory();
						   	File destDir = new File(dir.toString()+ "/"+Savefolder+"/CSV");
						   	if(!destDir.exists()) 
						   	{	
						   		destDir.mkdirs();
						   	}
							CharSequence cur = null;
							CharSequence curdates = "NO.\tFun\tData\tUnit\tDate\tTime\r\n";	
							Date curDate = new Date(System.currentTimeMillis());		
							SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyyHHmmss"); 
							String   Daytime = formatter.format(curDate);
							File saveFile = new File(dir.toString(),  "/"+Savefolder+"/CSV/"+Daytime+".csv");
							OutputStreamWriter outStream = new OutputStreamWriter(new FileOutputStream(saveFile), "Unicode");
							for(int i=0;i<Multimeter.series.getItemCount();i++)
							{
								// The header is written with the first point, so an empty series
								// produces an empty file.
								if(i==0)
								{
									cur =  curdates;	
									outStream.write((String) cur);
								}
								try
								{
									String alltime= Multimeter.series.getTime(i);
									// Splits the stored time at its first space; a value with no
									// space throws and that row is skipped.
									String date = alltime.substring(0, alltime.indexOf(" "));
									String time = alltime.substring(alltime.indexOf(" ")+1);
									cur = Multimeter.series.getX(i)+"\t"+Multimeter.series.getFun(i)+"\t"+Multimeter.series.getY(i)+"\t"+Multimeter.series.getUnit(i)+"\t"+date+"\t"+time+"\r\n";			  	   
						  		   	outStream.write((String) cur);
								}
								catch(Exception ex){}
								
							}
							outStream.close();	
							Toast.makeText(this, getResources().getString(R.string.historycurversave), Toast.LENGTH_LONG).show();
					   }
					   else
					   {
						   Toast.makeText(this, insSDcard, Toast.LENGTH_LONG).show();
					   }				    
					}
					catch (Exception e) 
					{
						e.printStackTrace();
						Toast.makeText(this, getResources().getString(R.string.historycurversavefali)+e.getMessage(), Toast.LENGTH_LONG).show();
					}
				 }
				 break;
			// Fills the static Statistics fields from the current series and opens
			// MeterStatistics.
			case 2:	 
				{
					Intent intent = new Intent();
		 			intent.setClass(this, MeterStatistics.class);
		 			Statistics.projectname = "Multimeter";
		 			 try
		 			 {
		 				// strtime is split on '-': the first piece is the start time and the last
		 				// piece is the end time.
		 				String[] tmepstr = strtime.split("-");
		 				
		 				Statistics.firsttime = tmepstr[0];
				  	  	Statistics.endtime = tmepstr[tmepstr.length-1];
				  	  	Statistics.username = Splash.ul_user.getUserName();
					  	
					  	// meterID is expected as name|id; without '|' the substring throws, and
					  	// the catch leaves the remaining fields untouched.
					  	int leng1 =meterID.indexOf("|");
					  	String metername = meterID.substring(0, leng1);
					  	String meterid = meterID.substring(leng1+1, meterID.length());
					  	
					  	Statistics.multimetername = metername;
					  	Statistics.meterid = meterid;
		 			 }
		 			 catch(Exception ex){}
		 			 Statistics.SampleCount =new StringBuilder().append(Multimeter.series.getItemCount()).toString();
		 			 
		 			 
		 			DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		 			String timerange="";
		 			try
		 			{
		 				Date d1 = df.parse(Statistics.firsttime);
			 	        Date d2 = df.parse(Statistics.endtime);
			 	 
			 	        long diff = d2.getTime() - d1.getTime();
			 	        DecimalFormat df1 = new DecimalFormat("0.#");
			 	        
			 	        // Milliseconds become seconds with at most one decimal, e.g. 90500 ms
			 	        // gives 90.5.
			 	        timerange = df1.format(diff/1000.0);
		 			}
		 			catch(Exception ex){}
		 	        
		 	        Statistics.TimeRange =  new StringBuilder().append(timerange).append("s").toString();
		 	        Statistics.SampleFreq = "---";
		 	        // All figures cover only the page now in the series, not the whole recording.
		 	        Statistics.MinMax =new StringBuilder().append(toDecimalt(Multimeter.series.getMinY())).append(" , ").append(toDecimalt(Multimeter.series.getMaxY())).toString();
		 	        Statistics.Mean = toDecimalt(Multimeter.series.getMean());
		 	        Statistics.Sample = toDecimalt(Multimeter.series.getSample());
		 	        Statistics.Pop = toDecimalt(Multimeter.series.getPOP());
		 	        Statistics.Rms = toDecimalt(Multimeter.series.getRMS());
		 	        Statistics.Ave = toDecimalt(Multimeter.series.getAVE());
					
					startActivity(intent);
				}
				break;
	  }	
	  return super.onOptionsItemSelected(item);	
     }
	
	String toDecimalt(double data)
	{
		String mean="";
		try
		{
		  	 // Keeps at most four decimals, e.g. 3.14159 gives 3.1416.
		  	 DecimalFormat df = new DecimalFormat("0.####");
		  	 mean = df.format(data);
		}
		catch(Exception ex){}
		 return mean;
	}
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {			
		 boolean t = false;
		 // Reacts only to the first back event, not to key repeats. Clearing loadingflag stops the
		 // loader and clearing backflag silences the auto-hide timer before leaving.
		 if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		 {
				try
				{
					loadingflag = false;
					backflag = false;
					if(timer!=null)
						timer.cancel();
					if(HistoryNum == -1)
						ShowMessBox(SaveDataToSQL);
					else
					{
						// The series are static, so they are cleared to keep them out of the next
						// chart.
						Multimeter.series.clear();
						Multimeter.series1.clear();
						Multimeter.series2.clear();
						finish();
					}
				}
				catch(Exception ex)
				{
					finish();
				}
	            t = true; 
		 } 
		 else 
		 {
			 t = super.onKeyDown(keyCode, event);
	     }
	     return t; 
	 }
	 
	 /**
	  * Yes stores the current series as a new cycle for the user from the UserName extra, then
	  * clears the series and finishes; No finishes without clearing.
	  */
	 public void ShowMessBox(String msg)
		{
			new AlertDialog.Builder(this).setTitle("Info")
	    	.setMessage(msg)
	    	.setPositiveButton("Yes", new DialogInterface.OnClickListener()
	    	{
		        public void onClick(DialogInterface dialog, int which)
		        {
		        	String Usetname = bundle.getString("UserName");	
		        	if(metertype.equals("DT-99S"))
		        	{
		        		// The new cycle number is one above the user's highest, so the saved
		        		// readings form a cycle of their own.
		        		int cyclemaxnum = dt99sDB.getMaxCycleNum(dt99sDB.TABLEMAIN_NAME, Usetname);
		        		dt99sDB.insertSeries(Multimeter.series, dt99sDB.TABLEMAIN_NAME, meterID, Usetname,cyclemaxnum+1,0);
		        	}
		        	else
		        	{
		        		int cyclemaxnum = dt9969DB.getMaxCycleNum(dt9969DB.TABLEMAIN_NAME, Usetname);
		        		dt9969DB.insertSeries(Multimeter.series, dt9969DB.TABLEMAIN_NAME, meterID, Usetname,cyclemaxnum+1,0);
		        	}	
		        	Multimeter.series.clear();
		        	Multimeter.series1.clear();
		        	Multimeter.series2.clear();
		        	finish();
		        }
	    	})
	    	.setNeutralButton("No", new DialogInterface.OnClickListener()
	    	{		
		        public void onClick(DialogInterface dialog, int which)
		        {
		        	finish();
		        }
	    	}).show();
		}
	 
	class OnPageUp implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			 if(event.getAction() == MotionEvent.ACTION_DOWN)
				 PageUp.setBackgroundResource(R.drawable.pagebutondown);
			 if(event.getAction() == MotionEvent.ACTION_UP)
			 {
				 try
				 {
					PageUp.setBackgroundResource(R.drawable.pagebutton);
					// Derives the previous page from the current max X, e.g. x 2001..3000 gives
					// size 2 and loads rows 1000..2000. On page 1 the start is -1000, which
					// getPagedata rejects.
					int size  = ((int) Multimeter.series.getMaxX()-1)/1000;
					getPagedata((size-1)*1000,size*1000);
				 }
				 catch(Exception ex){}
			 }
		  return false;
		}
		
	}
	
	class PageDown implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			 if(event.getAction() == MotionEvent.ACTION_DOWN)
				 PageDown.setBackgroundResource(R.drawable.pagebutondown);
			 if(event.getAction() == MotionEvent.ACTION_UP)
			 {
				 try
				 {
					 PageDown.setBackgroundResource(R.drawable.pagebutton);
					 // Starts at the current min X-1+1000, e.g. page 1 at x 1..1000 loads rows
					 // 1000..2000. Past the last page, getPagedata rejects the page number.
					 getPagedata(((int)Multimeter.series.getMinX()-1+1000),((int)Multimeter.series.getMaxX()+1000));
				 }
				 catch(Exception ex){}
			 }
		  return false;
		}
		
	}
	
	/**
	 * Converts each touch to chart coordinates. Down hides the popups and shows the data of the
	 * nearest point. Up shows the toolbar at that point. Move hides the popups after a drag of
	 * more than 30 px.
	 */
	class mcharonclick implements View.OnTouchListener
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) 
		
		{
			int showtextid = v.getId();
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) 
			{	
				try
				{
					if(pop.isShowing())
						pop.dismiss();
					if(showtextdata.isShowing())
						showtextdata.dismiss();
					if(showtextid == popshowdatatext.getId())
					{
						int[] location1 = new int[2];
						mChartView.getLocationOnScreen(location1);
						int[] location = new int[2];
						popshowdatatext.getLocationOnScreen(location);
						
						// Adds the popup button's screen offset minus the chart's, e.g. popup at x
						// 600, chart at x 20, touch x 15 gives chart x 595.
						int up2x = location[0] + (int) event.getX()-location1[0];
						int up2y = location[1] + (int) event.getY()-location1[1];
						
						x1 = up2x;		
						y1 = up2y;				
					}
					else
					{
						x1 = (int) event.getX();		
						y1 = (int) event.getY();
					}
					
					// Screen positions of the plotted points, kept so the up event can use them.
					Ponts = mChartView.getPontAll();
					
					int pointnum = multimeter.GetClickPointNum(Ponts, x1, y1);
					getPointData(pointnum);
					Log.e("=================>","domnEvent");
				}
				catch(Exception ex){return false;}
			}		
			if(event.getAction() == MotionEvent.ACTION_UP) 
			{		
				try
				{
					if(showtextid == popshowdatatext.getId())
					{
						int[] location1 = new int[2];
						mChartView.getLocationOnScreen(location1);
						int[] location = new int[2];
						popshowdatatext.getLocationOnScreen(location);
						
						int up2x = location[0] + (int) event.getX()-location1[0];
						int up2y = location[1] + (int) event.getY()-location1[1];
						
						x1 = up2x;		
						y1 = up2y;					
						
					}
					else
					{
						x1 = (int) event.getX();		
						y1 = (int) event.getY();
					}
					
					// Uses the Ponts list captured on down; if no down came first, the failure is
					// caught and false is returned.
					int pointnum = multimeter.GetClickPointNum(Ponts, x1, y1);
					
					if(pointnum!=-1)
						toolbutton((int)Ponts.get(pointnum).x,(int)Ponts.get(pointnum).y);
					
					Log.e("=================>","UpEvent");
				}
				catch(Exception ex){return false;}
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				int x2, y2;
				if(showtextid == popshowdatatext.getId())
				{
					int[] location1 = new int[2];
					mChartView.getLocationOnScreen(location1);
					int[] location = new int[2];
					popshowdatatext.getLocationOnScreen(location);	
					
					x2 = location[0] + (int) event.getX()-location1[0];
					y2 = location[1] + (int) event.getY()-location1[1];
					
				}
				else
				{
					x2 = (int) event.getX();
					y2 = (int) event.getY();
				}

				int s = Math.abs(x2-x1);
				int s1 = Math.abs(y2-y1);
				
				// hide the popups once the finger moves away from the touched point
				if(s>30||s1>30)
				{
					if(pop.isShowing())
						pop.dismiss();
					if(showtextdata.isShowing())
						showtextdata.dismiss();
				}
					Log.e("=================>","MoveEvent");
			}	
		    // Returns false so the chart still receives the touch for its own handling.
		    return false;
		}
		
	}	
	
	 /**
	  * Shows a spinner while the loader runs. Cancel only closes the dialog, and loading goes on
	  * until the handler cancels it again.
	  */
	 void isloadingwebdata(String message)
		{
	   		pDialog.setMessage(message);
	   		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	   		pDialog.setIcon(R.drawable.icon);
	   		pDialog.setTitle("Info");
	   		pDialog.setIndeterminate(false);
	   		pDialog.setCancelable(true);

	   		 pDialog.setButton("Cancel", new DialogInterface.OnClickListener()
			    	{
			  			public void onClick(DialogInterface dialog, int which)
			  			{
			  				dialog.cancel();
			  			}
			  		});		
	   		 
	   		pDialog.show();
		}
}
