/*
 * Stand-in for the charting library's org.achartengine.renderer.XYMultipleSeriesRenderer, which
 * no registry here serves: it keeps what the app sets for the drawing of a whole chart, and
 * GraphicalView draws from it.
 */
package org.achartengine.renderer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
    public final List<Double> xTextLabels = new ArrayList<Double>();
    public final List<Double> yTextLabels = new ArrayList<Double>();
    public double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
    public int[] margins = { 20, 30, 10, 20 };
    public int marginsColor = Color.LTGRAY, axesColor = Color.BLACK, labelsColor = Color.BLACK;
    public int gridColor = Color.GRAY;
    /**
     * Antialiasing starts false here, while AChartEngine's renderer starts with it on, so lines
     * stay jagged until setAntialiasing(true).
     */
    public boolean showGrid, showCustomTextGrid, showLegend = true, showRightAxis, antialiasing;
    public float labelsTextSize = 10, chartTitleTextSize = 15, axisTitleTextSize = 12;
    public float legendTextSize = 12, leftChartTextSize = 12, rightChartTextSize = 12;
    public float pointSize = 3;
    public int xLabels = 5, yLabels = 5, legendHeight, gridStyle, resetModel, bottomY;
    public String chartTitle = "", leftChartTitle = "", rightChartTitle = "";
    public int leftChartTitleX, rightChartTitleX;
    public final String[] bottomTitles = { "", "", "", "", "", "" };
    public int bottomTitle5Color = Color.WHITE, bottomTitle6Color = Color.WHITE;
    public Bitmap bitmap;
    public int bitmapX, bitmapY;
    public double[] panLimits, zoomLimits;
    public boolean panX, panY, zoomX, zoomY, zoomButtonsVisible;
    public Paint.Align yLabelsAlign = Paint.Align.CENTER;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public void setXAxisMin(double min) {
        xMin = min;
    }

    public void setXAxisMax(double max) {
        xMax = max;
    }

    public void setYAxisMin(double min) {
        yMin = min;
    }

    public void setYAxisMax(double max) {
        yMax = max;
    }

    public double getXAxisMin() {
        return xMin;
    }

    /**
     * The text is dropped and only the position is kept, for grid lines, whereas AChartEngine
     * keeps the text and draws it on the axis.
     */
    public void addXTextLabel(double x, String text) {
        xTextLabels.add(x);
    }

    /**
     * The text is dropped here too, unlike AChartEngine, which draws it at y.
     */
    public void addYTextLabel(double y, String text) {
        yTextLabels.add(y);
    }

    public void clearXTextLabels() {
        xTextLabels.clear();
    }

    public void clearTextLabels() {
        xTextLabels.clear();
        yTextLabels.clear();
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    /**
     * Kept only; GraphicalView draws no grid from it, though AChartEngine does.
     */
    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    public void setShowCustomTextGrid(boolean show) {
        showCustomTextGrid = show;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public void setShowRightAxis(boolean show) {
        showRightAxis = show;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setLegendHeight(int height) {
        legendHeight = height;
    }

    public void setLeftChartTextSize(float size) {
        leftChartTextSize = size;
    }

    public void setRightChartTextSize(float size) {
        rightChartTextSize = size;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    /**
     * No axis labels are drawn in this stub, so these counts go unused, while AChartEngine aims
     * for about this many labels.
     */
    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public void setGridStyle(int style) {
        gridStyle = style;
    }

    public void setResetmodel(int model) {
        resetModel = model;
    }

    /**
     * Pan and zoom settings and their limits are kept, but nothing here reads them, unlike
     * AChartEngine, which uses them for touch panning and zooming.
     */
    public void setPanEnabled(boolean x, boolean y) {
        panX = x;
        panY = y;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        zoomX = x;
        zoomY = y;
    }

    public void setZoomButtonsVisible(boolean visible) {
        zoomButtonsVisible = visible;
    }

    public void setPanLimits(double[] limits) {
        panLimits = limits;
    }

    public void setZoomLimits(double[] limits) {
        zoomLimits = limits;
    }

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    public void setLeftChartTitle(String title, int x) {
        leftChartTitle = title;
        leftChartTitleX = x;
    }

    public void setRightChartTitle(String title, int x) {
        rightChartTitle = title;
        rightChartTitleX = x;
    }

    public void setBottomChartTitle1(String title) {
        bottomTitles[0] = title;
    }

    public void setBottomChartTitle2(String title) {
        bottomTitles[1] = title;
    }

    public void setBottomChartTitle3(String title) {
        bottomTitles[2] = title;
    }

    public void setBottomChartTitle4(String title) {
        bottomTitles[3] = title;
    }

    public void setBottomChartTitle5(String title) {
        bottomTitles[4] = title;
    }

    public void setBottomChartTitle6(String title) {
        bottomTitles[5] = title;
    }

    public void setBottomChartTitle5TextColor(int color) {
        bottomTitle5Color = color;
    }

    public void setBottomChartTitle6TextColor(int color) {
        bottomTitle6Color = color;
    }

    /** An image drawn at (x, y) over the chart. */
    public void setBitmap(Bitmap bitmap, int x, int y) {
        this.bitmap = bitmap;
        bitmapX = x;
        bitmapY = y;
    }

    /** Height of the band under the plot that holds the bottom titles. */
    public void setBottomY(int y) {
        bottomY = y;
    }
}
