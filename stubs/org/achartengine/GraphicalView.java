/*
 * Stand-in for the charting library's org.achartengine.GraphicalView, which no registry here
 * serves: a plain View that draws the dataset's series as lines inside the renderer's axis
 * ranges, tells where it drew each point, and renders itself to a Bitmap. It has no zoom
 * buttons, so no zoom reset is ever clicked.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.ArrayList;

/**
 * No touch handling here, so a drag or pinch never pans or zooms the chart, as AChartEngine's view
 * does when panning or zooming is enabled.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint();
    private float zoomRate = 0.1f;
    private int clickZoomReset;

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    public void setZoomBe(float rate) {
        zoomRate = rate;
    }

    public int getClickZoomReset() {
        return clickZoomReset;
    }

    public void repaint() {
        postInvalidate();
    }

    private float left() {
        return renderer.margins[1];
    }

    private float top() {
        return renderer.margins[0];
    }

    private float right() {
        return getWidth() - renderer.margins[3];
    }

    private float bottom() {
        return getHeight() - renderer.margins[2] - renderer.bottomY;
    }

    /** The axis range: the renderer's, where set, else the data's. */
    private double[] range() {
        double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE;
        double yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            if (series.getItemCount() > 0) {
                xMin = Math.min(xMin, series.getMinX());
                xMax = Math.max(xMax, series.getMaxX());
                yMin = Math.min(yMin, series.getMinY());
                yMax = Math.max(yMax, series.getMaxY());
            }
        }
        double[] r = { renderer.xMin, renderer.xMax, renderer.yMin, renderer.yMax };
        double[] data = { xMin, xMax, yMin, yMax };
        for (int i = 0; i < 4; i++) {
            if (Double.isNaN(r[i])) {
                r[i] = data[i] == Double.MAX_VALUE || data[i] == -Double.MAX_VALUE ? i % 2 : data[i];
            }
        }
        for (int i = 0; i < 4; i += 2) {
            if (r[i + 1] <= r[i]) {
                r[i + 1] = r[i] + 1;
            }
        }
        return r;
    }

    private float screenX(double x, double[] r) {
        return (float) (left() + (x - r[0]) / (r[1] - r[0]) * (right() - left()));
    }

    private float screenY(double y, double[] r) {
        return (float) (bottom() - (y - r[2]) / (r[3] - r[2]) * (bottom() - top()));
    }

    /** Where each point inside the axis ranges was drawn, series after series, in view pixels. */
    public ArrayList<PointF> getPontAll() {
        ArrayList<PointF> points = new ArrayList<PointF>();
        double[] r = range();
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                points.add(new PointF(screenX(series.getX(i), r), screenY(series.getY(i), r)));
            }
        }
        return points;
    }

    /**
     * Leaves out the legend, point markers, series line widths, axis label text and the showGrid
     * grid, all of which AChartEngine draws from the renderer.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        double[] r = range();
        paint.setAntiAlias(renderer.antialiasing);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.marginsColor);
        canvas.drawRect(0, 0, getWidth(), top(), paint);
        canvas.drawRect(0, bottom(), getWidth(), getHeight(), paint);
        paint.setColor(renderer.gridColor);
        if (renderer.showCustomTextGrid) {
            for (double x : renderer.xTextLabels) {
                canvas.drawLine(screenX(x, r), top(), screenX(x, r), bottom(), paint);
            }
            for (double y : renderer.yTextLabels) {
                canvas.drawLine(left(), screenY(y, r), right(), screenY(y, r), paint);
            }
        }
        paint.setColor(renderer.axesColor);
        canvas.drawLine(left(), bottom(), right(), bottom(), paint);
        canvas.drawLine(left(), top(), left(), bottom(), paint);
        if (renderer.showRightAxis) {
            canvas.drawLine(right(), top(), right(), bottom(), paint);
        }
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            // A series with no renderer of its own is drawn in the axes colour, where AChartEngine
            // rejects such a mismatch when the chart is made.
            paint.setColor(s < renderer.seriesRenderers.size()
                    ? renderer.seriesRenderers.get(s).color : renderer.axesColor);
            for (int i = 1; i < series.getItemCount(); i++) {
                canvas.drawLine(screenX(series.getX(i - 1), r), screenY(series.getY(i - 1), r),
                        screenX(series.getX(i), r), screenY(series.getY(i), r), paint);
            }
        }
        paint.setColor(renderer.labelsColor);
        paint.setTextSize(renderer.chartTitleTextSize);
        canvas.drawText(renderer.chartTitle, getWidth() / 2f, top() - 4, paint);
        paint.setTextSize(renderer.leftChartTextSize);
        canvas.drawText(renderer.leftChartTitle, renderer.leftChartTitleX, top() - 4, paint);
        paint.setTextSize(renderer.rightChartTextSize);
        canvas.drawText(renderer.rightChartTitle, right() - 100 - renderer.rightChartTitleX,
                top() - 4, paint);
        paint.setTextSize(renderer.labelsTextSize);
        float step = (right() - left()) / renderer.bottomTitles.length;
        for (int i = 0; i < renderer.bottomTitles.length; i++) {
            paint.setColor(i == 4 ? renderer.bottomTitle5Color
                    : i == 5 ? renderer.bottomTitle6Color : renderer.labelsColor);
            canvas.drawText(renderer.bottomTitles[i], left() + i * step, getHeight() - 4, paint);
        }
        if (renderer.bitmap != null) {
            canvas.drawBitmap(renderer.bitmap, renderer.bitmapX, renderer.bitmapY, paint);
        }
    }

    /** The chart as it is drawn now. */
    public Bitmap toBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
