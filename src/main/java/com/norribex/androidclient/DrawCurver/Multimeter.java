/*
 * Extends the history chart with a multimeter preset and export helpers. InitializationMultimeter
 * styles mRenderer and adds the shared static series with its renderer; DrawOscilloscope calls it
 * before applying its own settings. GetClickPointNum maps a touch position to a point index.
 * toBitmap and toCSV write a chart image or series data to a timestamped file under a folder on
 * external storage, reporting the outcome with a Toast.
 */
package com.norribex.androidclient.DrawCurver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Environment;
import android.widget.Toast;

import com.norribex.androidclient.MultimeterCloud.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;

public class Multimeter extends HistoryCurver  {
	/**
	 * These series are static, so every instance shares them and points added through one chart
	 * appear in any dataset holding the same series.
	 */
	public static XYSeries series = new XYSeries("Data");
	public static XYSeries series1 = new XYSeries("Data1");
	public static XYSeries series2 = new XYSeries("Data2");
	public String charlitle = "";
	ArrayList<PointF> Ponts;

	public void InitializationMultimeter() {

		mRenderer.setAxisTitleTextSize(12);
		mRenderer.setChartTitleTextSize(20);
		mRenderer.setLabelsTextSize(12);
		mRenderer.setLegendTextSize(15);
		mRenderer.setLegendHeight(55);

		mRenderer.setResetmodel(1);
		mRenderer.setGridColor((Color.rgb(211, 211, 211)));
		mRenderer.setShowGrid(true);
		mRenderer.setPanEnabled(true, true);
		mRenderer.setZoomEnabled(true, true);
		mRenderer.setZoomButtonsVisible(true);

		mRenderer.setYLabels(10);
		mRenderer.setXLabels(15);

		mRenderer.setPointSize(3f);
		mRenderer.setXAxisMin(1);
		mRenderer.setAxesColor(Color.BLACK);
		mRenderer.setChartTitle(charlitle);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);

		mRenderer.setMarginsColor(Color.rgb(195, 200, 203));
		mRenderer.setLabelsColor(Color.BLACK);
		mRenderer.setAntialiasing(true);
		mRenderer.setShowRightAxis(true);
		mRenderer.setMargins(new int[] { 30, 50, 10, 15 });
		// achartengine pairs series with renderers by index, so this addSeries and the
		// addSeriesRenderer below must stay in matching order.
		mDataset.addSeries(series);
		XYSeriesRenderer mCurrentRenderer = new XYSeriesRenderer();// 当前曲线描绘参数
		mCurrentRenderer.setColor(Color.rgb(39, 79, 138));
		mCurrentRenderer.setPointStyle(org.achartengine.chart.PointStyle.DIAMOND);
		mCurrentRenderer.setFillPoints(true);
		mCurrentRenderer.setLineWidth(2f);
		mRenderer.addSeriesRenderer(mCurrentRenderer);
		this.mCurrentRenderer = mCurrentRenderer;

	}

	/**
	 * Returns the index of the first point strictly inside a 40-pixel box centred on the click,
	 * else -1. Example: a click at (100,50) matches a point at (115,60) but not one at (120,50),
	 * since 120 is not below 120. An empty list skips the loop and returns 0.
	 */
	public int GetClickPointNum(ArrayList<PointF> Ponts, int ClickX, int ClickY) {
		int num = 0;
		int pontlen = Ponts.size();
		for (int i = 0; i < pontlen; i++) {
			float getpontX = Ponts.get(i).x;
			float getpontY = Ponts.get(i).y;
			if (getpontX < ClickX + 20 && getpontX > ClickX - 20 && getpontY < ClickY + 20
					&& getpontY > ClickY - 20) {
				num = i;
				break;
			} else {
				// A miss only sets -1 provisionally, because a later hit overwrites it and then
				// breaks.
				num = -1;
			}
		}
		return num;
	}

	// 把Bitmap保存为图片文件

	public void toBitmap(Bitmap bitmap, Context mContext, String savefolder) {

		// If external storage is not mounted, the method shows a Toast and returns without
		// creating any folder or file.
		String sdStatus = Environment.getExternalStorageState();
		String insSDcard = mContext.getResources().getString(R.string.insertSDcard);
		try {
			if (!sdStatus.equals(android.os.Environment.MEDIA_MOUNTED)) {
				Toast.makeText(mContext, insSDcard, Toast.LENGTH_LONG).show();
				return;
			}
			File sdcardDir = Environment.getExternalStorageDirectory();
			File destDir = new File(sdcardDir.toString() + "/" + savefolder + "/Image");
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			// Names are second-resolution timestamps, so two saves within the same second reuse
			// one file name and the later save overwrites the earlier.
			SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyyHHmmss");
			String Daytime = formatter.format(curDate);
			File saveFile = new File(sdcardDir.toString() + "/" + savefolder + "/Image/" + Daytime + ".jpg");
			FileOutputStream output = new FileOutputStream(saveFile);
			// Quality 100 is the highest JPEG setting; the stream is closed only after compress
			// returns.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
			output.close();
			Toast.makeText(mContext, mContext.getResources().getString(R.string.historycurversave),
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			// Any failure, including a folder that could not be created, is reported with the
			// exception message appended.
			e.printStackTrace();
			Toast.makeText(mContext, mContext.getResources().getString(R.string.historycurversavefali) + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Writes headtext unchanged, then each point of myseries as tab-separated x and y. myseries1
	 * is read only when del_bStatus is "FFT", which appends a second table with a third column
	 * from getUnit.
	 */
	public void toCSV(Context mContext, XYSeries myseries, XYSeries myseries1, String headtext, String del_bStatus,
			String savefolder) {
		String sdStatus = Environment.getExternalStorageState();
		String insSDcard = mContext.getResources().getString(R.string.insertSDcard);
		try {
			if (!sdStatus.equals(android.os.Environment.MEDIA_MOUNTED)) {
				Toast.makeText(mContext, insSDcard, Toast.LENGTH_LONG).show();
				return;
			}
			File sdcardDir = Environment.getExternalStorageDirectory();
			File destDir = new File(sdcardDir.toString() + "/" + savefolder + "/CSV");
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyyHHmmss");
			String Daytime = formatter.format(curDate);

			// File(parent, child) joins the two parts, so the leading slash in the child still
			// resolves under the storage directory.
			File saveFile = new File(sdcardDir.toString(), "/" + savefolder + "/CSV/" + Daytime + ".csv");

			// Java's "Unicode" charset encodes as UTF-16 with a byte-order mark, so each character
			// takes at least two bytes.
			OutputStreamWriter outStream = new OutputStreamWriter(new FileOutputStream(saveFile), "Unicode");

			String Columns = headtext;
			outStream.write(Columns);
			for (int i = 0; i < myseries.getItemCount(); i++) {
				try {
					// Example: x=1.0, y=2.5 produces "1.0\t2.5\t\r\n". An exception on one row is
					// swallowed, so that row is skipped and writing continues.
					String value = myseries.getX(i) + "\t" + myseries.getY(i) + "\t" + "\r\n";
					outStream.write(value);
				} catch (Exception e) {

				}
			}
			// The match is exact and case-sensitive; any other value writes only the first table.
			if (del_bStatus.equals("FFT")) {
				String fres = "No.\tDataValue\tFreqValue\t\r\n";
				outStream.write(fres);

				for (int i = 0; i < myseries1.getItemCount(); i++) {
					String data = myseries1.getX(i) + "\t" + myseries1.getY(i) + "\t" + myseries1.getUnit(i) + "\r\n";
					outStream.write(data);
				}
			}
			outStream.close();
			Toast.makeText(mContext, mContext.getResources().getString(R.string.historycurversave), Toast.LENGTH_LONG)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, mContext.getResources().getString(R.string.historycurversavefali) + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

}
