/*
 * Shows a live line chart of multimeter readings, drawn from the dataset and renderer of a
 * Multimeter object. onCreate sets the first axis ranges and registers for "UpdataGraph"
 * broadcasts, and each broadcast rescales the axes and repaints. onResume builds the chart view
 * once and attaches the touch listener. Pressing a point fills a data popup with its details, and
 * releasing on a point opens a small toolbar popup that a timer hides after three seconds. A
 * dim-screen wake lock is held from onResume until onPause, and the static isloading stays true
 * from onCreate until the back key.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.norribex.androidclient.DrawCurver.Multimeter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;

public class ReadTimeCurver extends Activity {
	GraphicalView mChartView;
	LinearLayout lly;
	Multimeter multimeter = new Multimeter();
	int Graph_Cum = 0;
	/**
	 * Last count read from mChartView.getClickZoomReset(); the receiver compares it with
	 * ClickZoomNum.
	 */
	int ZoomReset = 0;
	/**
	 * Count the next zoom reset must match. It goes up by one after each reset, so each new count
	 * from the chart view triggers exactly one reset.
	 */
	int ClickZoomNum = 1;
	/**
	 * Graph_MaxY and Graph_MinY are the Y range restored on a zoom reset; Graph_MinX only records
	 * the X minimum in force before a series clear.
	 */
	double  Graph_MaxX=0,Graph_MinX=0,Graph_MaxY=40,Graph_MinY=-10;
	LinearLayout layout;
	LayoutInflater inflater;
	PopupWindow pop,showtextdata;
	ArrayList<PointF> Ponts;

	Button popshowdatatext;
	/**
	 * Cleared on back, so a hide task that is still pending posts nothing.
	 */
	boolean backflag = true;
	String formatnowtime;
	int Pwidth, Pheight;
	Timer timer;
	PowerManager.WakeLock wakeLock;
	public static boolean isloading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.curverchar);
		isloading = true;
		
		
		charlitle = getResources().getString(R.string.setRealTimeChartTitle);
		saveimage = getResources().getString(R.string.menuSaveBitmap);
		saveCSV = getResources().getString(R.string.menuSaveCSV);
		formatnowtime=getResources().getString(R.string.formattime);
		Environment.getExternalStorageState();

		Display display = getWindowManager().getDefaultDisplay();
		Pwidth = display.getWidth();
		Pheight = display.getHeight();

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("UpdataGraph");

		registerReceiver(mReceiver, iFilter);

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout1 = inflater.inflate(R.layout.toolbar, null);

		pop = new PopupWindow(layout1, 44, 44);
		View showdata = inflater.inflate(R.layout.showcurvertext, null);

		showtextdata = new PopupWindow(showdata, 300, 100);
		popshowdatatext = (Button) showdata.findViewById(R.id.showdattext);

		multimeter.InitializationMultimeter();

		multimeter.mRenderer.setChartTitle("Real-Time Graph");
		double setmaxy = 0, setminy = 0,tempy,maxy,miny;
		try {
			// Pads the Y range by a tenth of the summed magnitudes, e.g. max 30 and min -10 give
			// 4, so the range becomes -14..34.
			tempy = (Math.abs(multimeter.series.getMaxY())+Math.abs(multimeter.series.getMinY()))/10;
			
			maxy=multimeter.series.getMaxY()+tempy;
			miny=multimeter.series.getMinY()-tempy;
			
			// The format's decimal point is '.', which parseDouble reads in any locale.
			DecimalFormat fmt = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));

			setmaxy = Double.parseDouble(fmt.format(maxy));
			setminy = Double.parseDouble(fmt.format(miny));
		} catch (Exception e) {
		}
		// If anything above threw, both bounds are still 0. They become ±0.01 so the Y axis never
		// has zero height; a bound that rounds to 0 is replaced the same way.
		if (setmaxy == 0) {
			setmaxy = 0.01;
		}
		if (setminy == 0) {
			setminy = -0.01;
		}

		// With fewer than 100 points on X, a fixed 1..100 window is shown.
		if (multimeter.series.getMaxX() < 100) {

			multimeter.mRenderer.setXAxisMax(100);
			multimeter.mRenderer.setXAxisMin(1);

			multimeter.mRenderer.setYAxisMax(setmaxy);
			multimeter.mRenderer.setYAxisMin(setminy);

		} else {
			// The cast binds before the division, so MaxX 357 gives 3 and a window of 300..357.
			int Reasenum = (int) multimeter.series.getMaxX()/100;

			multimeter.mRenderer.setXAxisMax(multimeter.series.getMaxX());
			multimeter.mRenderer.setXAxisMin(Reasenum * 100);

			multimeter.mRenderer.setYAxisMax(setmaxy);
			multimeter.mRenderer.setYAxisMin(setminy);
			
			
			// MaxX 357 gives 0, so panning is limited to X 0..1000 and Y -2000..2000.
			int Reasenum2 = (int) multimeter.series.getMaxX()/1000;
			
			
			multimeter.mRenderer.setPanLimits(new double[] {   Reasenum2 * 1000,Reasenum2 * 1000+1000, -2000, 2000 });


		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		boolean flg = false;
		// Back tears down popups, receiver and timer before finishing. The unregister is wrapped
		// in try because onDestroy unregisters again and a second call throws.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isloading = false;
			if (pop.isShowing()) {
				pop.dismiss();

			}
			if (showtextdata.isShowing()) {
				showtextdata.dismiss();
			}
			if (mReceiver != null) {
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
			}
			backflag = false;
			if (timer != null) {
				try {
					timer.cancel();
				} catch (Exception e) {
				}

			}
			finish();
			flg = true;
		} else {
			flg = super.onKeyDown(keyCode, event);
		}
		return flg;
	}

	/**
	 * Toggles the toolbar popup at the given chart position. Opening it cancels any earlier timer,
	 * so only one hide task is ever pending. It always returns false.
	 */
	boolean toolbutton(int chickx, int chicky) {
		if (!pop.isShowing()) {

			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// Hides the popups again after three seconds
			TimerTask task = new TimerTask() {
				public void run() {
					if (backflag) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				}

				// This field is initialised when the task is built on the calling UI thread, so
				// the Handler runs handleMessage there. The timer thread must not touch the popups
				// itself.
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 1:
							if (showtextdata.isShowing() || pop.isShowing()) {
								showView(false, 0, 0);
								if (timer != null) {
									timer.cancel();
								}

							}
							break;

						}
						super.handleMessage(msg);
					}
				};
			};
			showView(true, chickx, chicky);

			timer.schedule(task, 3000);

		} else {
			showView(false, chickx, chicky);

		}
		return false;
	}

	String charlitle = "", saveimage = "", saveCSV = "";

	protected BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals("UpdataGraph")) {

				try {

					double maxy = multimeter.series.getMaxY()
							, miny = multimeter.series.getMinY();
					double setminy, setmaxy;
					// Pad the Y range by a tenth of the larger magnitude
					if (Math.abs(miny) > maxy) {
						setminy = miny + miny/ 10;
						setmaxy = maxy + Math.abs(miny / 10);
					} else {
						setminy = miny + -maxy / 10;
						setmaxy = maxy + Math.abs(maxy / 10);
					}

					multimeter.mRenderer.setYAxisMax(setmaxy);
					multimeter.mRenderer.setYAxisMin(setminy);

					double MaxX = multimeter.series.getMaxX();
					int poitleng = multimeter.series.getItemCount();
					// Past 999 points, the view jumps to an empty MaxX..MaxX+100 window and
					// panning is limited to MaxX..MaxX+1000, then the series is cleared.
					if (poitleng >  999) {
						Graph_MinX  = multimeter.mRenderer.getXAxisMin();
						multimeter.mRenderer.setPanLimits(new double[] { MaxX,
								1000 + MaxX, -2000, 2000 });

						multimeter.mRenderer.setXAxisMax(100 + MaxX);
						multimeter.mRenderer.setXAxisMin(MaxX);

						multimeter.series.clear();
					}
					// After a clear the MaxX..MaxX+100 window set above stays.
					else if(poitleng > 100){
						multimeter.mRenderer.setXAxisMax(1 + MaxX);
						multimeter.mRenderer.setXAxisMin(MaxX -100);
						if(pop.isShowing()){
							pop.dismiss();
						}
					}
					ZoomReset = mChartView.getClickZoomReset();
					// On a matching reset count, Y returns to Graph_MinY..Graph_MaxY and X snaps
					// to the hundred-block holding MaxX, e.g. 357 gives 300..400.
					if(ClickZoomNum == ZoomReset){
						multimeter.mRenderer.setYAxisMax(Graph_MaxY);
						multimeter.mRenderer.setYAxisMin(Graph_MinY);

						int zoomMaxX = ((int) multimeter.series.getMaxX())/100;
						multimeter.mRenderer.setXAxisMax(zoomMaxX*100+100);
						multimeter.mRenderer.setXAxisMin(zoomMaxX*100);
						mChartView.repaint();
						ClickZoomNum ++;
					}

					mChartView.repaint();
					
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}

	};

	public void showView(Boolean boo, int x, int y) {
		if (boo) {

			// Places the toolbar 23 px left of and 10 px below the given point.
			pop.showAtLocation(mChartView, Gravity.NO_GRAVITY, x - 23, y + 10);
		} else {
			if (pop.isShowing()) {
				pop.dismiss();
				
			}
			if(showtextdata.isShowing()){
				showtextdata.dismiss();
			}
		}
	}

	/**
	 * Reparses a "yyyy-MM-dd HH:mm:ss" time into the resource pattern formatnowtime; on a parse
	 * failure it returns an empty string.
	 */
	String formatdate(String time) {
		String formattime = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatter1 = new SimpleDateFormat(formatnowtime);

		try {
			Date date1 = formatter.parse(time);
			formattime = formatter1.format(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formattime;
	}

	
	/**
	 * pointnum is an index into the series, and -1 means no point was hit. Any failure while
	 * reading the point is swallowed and no popup appears.
	 */
	protected void getPointData(int pointnum) {

		if (pointnum != -1) {
			
			try {
				// BigDecimal avoids the exponent form of Double.toString, e.g. "1.0E-4" prints as
				// "0.00010".
				String temp = Double.toString(multimeter.series.getY(pointnum));
				BigDecimal bg = new BigDecimal(temp);
				String DataY = bg.toPlainString();

				// A stored "OL" reading is shown as text instead of its number.
				if (multimeter.series.getStrDatavalue(pointnum).equals("OL")) {
					DataY = "OL";
				}
				String fun = multimeter.series.getFun(pointnum);
				String unit = multimeter.series.getUnit(pointnum);
				String time = formatdate(multimeter.series.getTime(pointnum));
				String gettext = "Fun:" + fun + "\nData:" + DataY + unit
						+ "\nTime:" + time;

				popshowdatatext.setText(gettext);
				showtextdata.showAtLocation(mChartView,
						Gravity.TOP | Gravity.RIGHT, 50, 100);
			}catch (Exception e) {
			}
			 
		}

	}
 
	@Override
	protected void onResume() {
		super.onResume();
		acquireWakeLock();
		// The chart is built and added once; a later resume keeps it.
		if (mChartView != null) {
			return;
		}
		layout = (LinearLayout) findViewById(R.id.chart);

		mChartView = ChartFactory.getLineChartView(this, multimeter.mDataset,
				multimeter.mRenderer);
		mChartView.setBackgroundResource(R.drawable.curbackimg);
		// Top and bottom padding scale with screen height against 800, e.g. height 1280 adds 48
		// px; right padding is set to 10.
		layout.setPadding(layout.getPaddingLeft(),
				layout.getPaddingTop() + (int)(((double)Pheight/(double)800)*30), 10, (int)(((double)Pheight/(double)800)*30));
		
		layout.addView(mChartView);

		mChartView.setOnTouchListener(new mcharonclick());

		// Touches on the data popup go to the same listener, so a point under the popup can still
		// be picked.
		popshowdatatext.setOnTouchListener(new mcharonclick());

	}

	@Override
	protected void onPause() {
		releaseWakeLock();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// However the screen closes, its receiver and hide timer go with it.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
/**
 * Creates and acquires a dim-screen lock only when none is held. releaseWakeLock nulls it, so each
 * resume gets a new lock.
 */
private void acquireWakeLock() {
		    if (wakeLock == null) {
		        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass()
		                .getCanonicalName());
		        wakeLock.acquire();
		    }
		}

		    private void releaseWakeLock() {
		        if (wakeLock != null && wakeLock.isHeld()) {
		            wakeLock.release();
		            wakeLock = null;
		        }
		    }

	/**
	 * Position of the last down or up touch in chart coordinates, shared across events for the
	 * move threshold.
	 */
	int x1, y1, x2, y2;

	class mcharonclick implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int showtextid = v.getId();

			// Down hides both popups, then looks up the point under the finger and shows its data.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				try {
				if (pop.isShowing()) {
					pop.dismiss();
					
				}
				if (showtextdata.isShowing()) {
					showtextdata.dismiss();
				}
				
				// Touches on the data popup are mapped into chart coordinates
				if (showtextid == popshowdatatext.getId()) {
					int[] linear = new int[2];
					mChartView.getLocationOnScreen(linear);
					int[] bu = new int[2];
					popshowdatatext.getLocationOnScreen(bu);

					// Popup screen position plus touch offset minus chart screen position, e.g.
					// popup at (400,150), touch (20,30), chart at (0,100) gives (420,80).
					x1 = bu[0] + (int) event.getX() - linear[0];
					y1 = bu[1] + (int) event.getY() - linear[1];

				} else {

					x1 = (int) event.getX();
					y1 = (int) event.getY();
				}
				
				// The point list is kept so ACTION_UP can look up the same points.
				Ponts = mChartView.getPontAll();
				int oi = multimeter.GetClickPointNum(Ponts, x1, y1);
				getPointData(oi);
				Log.e("=================>", "domnEvent");
			} catch (Exception e) {
				return false;
			}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				try {
				if (showtextid == popshowdatatext.getId()) {
					int[] linear = new int[2];
					mChartView.getLocationOnScreen(linear);
					int[] bu = new int[2];
					popshowdatatext.getLocationOnScreen(bu);

					x1 = bu[0] + (int) event.getX() - linear[0];
					y1 = bu[1] + (int) event.getY() - linear[1];

				} else {

					x1 = (int) event.getX();
					y1 = (int) event.getY();
				}
				// Releasing on a point opens the toolbar at that point's pixel position.
				int oi = multimeter.GetClickPointNum(Ponts, x1, y1);
				if (oi != -1) {
					toolbutton((int) Ponts.get(oi).x, (int) Ponts.get(oi).y);
				}
				Log.e("=================>", "UpEvent");
			} catch (Exception e) {
				return false;
			}
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				int x2, y2;
				if (showtextid == popshowdatatext.getId()) {
					int[] linear = new int[2];
					mChartView.getLocationOnScreen(linear);
					int[] bu = new int[2];
					popshowdatatext.getLocationOnScreen(bu);
					x2 = bu[0] + (int) event.getX() - linear[0];
					y2 = bu[1] + (int) event.getY() - linear[1];

				} else {
					x2 = (int) event.getX();
					y2 = (int) event.getY();
				}

				// Moving more than 30 px on either axis from the down position hides both popups.
				if (Math.abs(x2 - x1) > 30 || Math.abs(y2 - y1) > 30) {
					if (pop.isShowing()) {
						pop.dismiss();
					}
					if (showtextdata.isShowing()) {
						showtextdata.dismiss();
					}
				}

				Log.e("=================>", "MoveEvent");

			}
			// Always returns false, so the view's own touch handling still runs.
			return false;
		}
	}
}
