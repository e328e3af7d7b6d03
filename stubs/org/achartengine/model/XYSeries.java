/*
 * Stand-in for the charting library's org.achartengine.model.XYSeries, which no registry here
 * serves: a series of points that keeps, beside x and y, each reading's time, function, unit and
 * display text, and gives the figures the chart screens read.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<double[]>();
    private final List<String[]> texts = new ArrayList<String[]>();

    public XYSeries(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public synchronized void add(double x, double y) {
        add(x, y, "", "", "", String.valueOf(y));
    }

    /** A reading with its time, function, unit and the text the meter showed (such as "OL"). */
    public synchronized void add(double x, double y, String time, String fun, String unit,
            String strDatavalue) {
        points.add(new double[] { x, y });
        texts.add(new String[] { time, fun, unit, strDatavalue });
    }

    public synchronized void clear() {
        points.clear();
        texts.clear();
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }

    public synchronized String getTime(int index) {
        return texts.get(index)[0];
    }

    public synchronized String getFun(int index) {
        return texts.get(index)[1];
    }

    public synchronized String getUnit(int index) {
        return texts.get(index)[2];
    }

    public synchronized String getStrDatavalue(int index) {
        return texts.get(index)[3];
    }

    private synchronized double extreme(int axis, boolean max) {
        double value = max ? -Double.MAX_VALUE : Double.MAX_VALUE;
        for (double[] p : points) {
            value = max ? Math.max(value, p[axis]) : Math.min(value, p[axis]);
        }
        return value;
    }

    public double getMinX() {
        return extreme(0, false);
    }

    public double getMaxX() {
        return extreme(0, true);
    }

    public double getMinY() {
        return extreme(1, false);
    }

    public double getMaxY() {
        return extreme(1, true);
    }

    public synchronized double getMean() {
        double sum = 0;
        for (double[] p : points) {
            sum += p[1];
        }
        return points.isEmpty() ? 0 : sum / points.size();
    }

    private synchronized double squaredDeviations() {
        double mean = getMean(), sum = 0;
        for (double[] p : points) {
            sum += (p[1] - mean) * (p[1] - mean);
        }
        return sum;
    }

    /** Sample standard deviation (n - 1). */
    public synchronized double getSample() {
        return points.size() < 2 ? 0 : Math.sqrt(squaredDeviations() / (points.size() - 1));
    }

    /** Population standard deviation (n). */
    public synchronized double getPOP() {
        return points.isEmpty() ? 0 : Math.sqrt(squaredDeviations() / points.size());
    }

    /** Root mean square. */
    public synchronized double getRMS() {
        double sum = 0;
        for (double[] p : points) {
            sum += p[1] * p[1];
        }
        return points.isEmpty() ? 0 : Math.sqrt(sum / points.size());
    }

    /** Mean absolute deviation from the mean. */
    public synchronized double getAVE() {
        double mean = getMean(), sum = 0;
        for (double[] p : points) {
            sum += Math.abs(p[1] - mean);
        }
        return points.isEmpty() ? 0 : sum / points.size();
    }
}
