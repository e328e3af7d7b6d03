/*
 * Sets up the inherited chart as an oscilloscope-style grid. It first applies the multimeter
 * defaults and swaps the plotted series from series to series1. It then replaces the numeric axis
 * labels with blank custom labels, so only grid lines show. The grid spacing and the Y range both
 * scale with lengY.
 */
package com.norribex.androidclient.DrawCurver;

import android.graphics.Color;

public class DrawOscilloscope extends Multimeter{
	

	public void InitializationDrawOscilloscope( double lengY) {
		InitializationMultimeter();
		mRenderer.setShowLegend(false);
		mDataset.removeSeries(series);
		mDataset.addSeries(series1);
		mRenderer.setXLabels(0);
		mRenderer.setYLabels(0);
		mRenderer.setGridColor(Color.rgb(127, 207, 150));
		mRenderer.setPointSize(0.0f);
		mRenderer.setGridStyle(1);
		mRenderer.clearTextLabels();
		
		mRenderer.setLeftChartTextSize(20f);
		mRenderer.setRightChartTextSize(20f);
		mRenderer.setMargins(new int[]{30, 20, 30, 15});
		//X轴
		for (double i=-150;i<=450;i=i+25){
			// Blank labels every 25 units from -150 to 450 draw vertical grid lines across the
			// whole pan range, not just the visible 0–300 window.
			mRenderer.addXTextLabel(i, "");
		}
		mRenderer.setXAxisMin(0d); 
		mRenderer.setXAxisMax(300d);
		//Y轴
		double endy=lengY/2;
		double maxy=lengY*3;
		// Example: lengY=2 gives endy=1 and maxy=6, so grid labels run from -12 to 12 in steps of
		// 2, the visible Y range is -7..7, and pan/zoom limits are -14..14.
		for (double i=-(maxy*2);i<=(maxy*2);i=i+lengY ) {
			mRenderer.addYTextLabel(i, "");
		}
		mRenderer.setYAxisMin(-(maxy+endy));
		mRenderer.setYAxisMax(maxy+endy);
		mRenderer.setShowCustomTextGrid(true);
		mRenderer.setLabelsColor(Color.rgb(83, 83, 83));
		mRenderer.setAxesColor(Color.rgb(211, 211, 211));
		mRenderer.setShowRightAxis(true);
		
		double[] limits = new double[] {-150, 450, -(maxy+endy)*2,(maxy+endy)*2 };
		mRenderer.setPanLimits(limits);
		mRenderer.setZoomLimits(new double[] {-150,450, -(maxy+endy)*2, (maxy+endy)*2 });
		

	}
	

}
