/*
 * Stand-in for the charting library's org.achartengine.ChartFactory, which no registry here
 * serves: it makes the view that draws a line chart.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    public static GraphicalView getLineChartView(Context context,
            XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        // Series counts go unchecked here; AChartEngine throws on a mismatch.
        return new GraphicalView(context, dataset, renderer);
    }
}
