/*
 * Holds a chart dataset and renderer pair. AddCurve appends a new numbered series with a blue
 * diamond renderer and keeps references to the newest series and renderer. clearCurve empties the
 * dataset.
 */
package com.norribex.androidclient.DrawCurver;

import android.graphics.Color;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;

public class HistoryCurver {

	public org.achartengine.model.XYMultipleSeriesDataset mDataset = new org.achartengine.model.XYMultipleSeriesDataset();
	public org.achartengine.renderer.XYMultipleSeriesRenderer mRenderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();// 整个画布
	public XYSeriesRenderer mCurrentRenderer;// 一个线的绘图参数

	public XYSeries series;
	public void AddCurve() {

		// The title counts existing series, so with two already present the new series is named
		// "Data3".
		String myseriesTitle="Data" + (mDataset.getSeriesCount() + 1);
		XYSeries mCurrentSeries = new XYSeries(myseriesTitle);
		mDataset.addSeries(mCurrentSeries);
		series = mCurrentSeries;
		XYSeriesRenderer mCurrentRenderer= new XYSeriesRenderer();// 当前曲线描绘参数
		mCurrentRenderer.setColor(Color.BLUE);
		mCurrentRenderer.setPointStyle(org.achartengine.chart.PointStyle.DIAMOND);
		mCurrentRenderer.setFillPoints(true);
		mRenderer.addSeriesRenderer(mCurrentRenderer);
		// The local renderer shadows the field, so this assignment is what publishes it to
		// callers.
		this.mCurrentRenderer=mCurrentRenderer;
	}
	public void clearCurve() {
		int mLength =mDataset.getSeriesCount();
		for(int i=0;i<mLength;i++){
			// Removes index 0 each time because the count shrinks after every removal; only the
			// dataset is emptied, and renderers added to mRenderer stay in place.
			mDataset.removeSeries(0);
		}
	}

}
