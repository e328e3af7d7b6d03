/*
 * Stand-in for the charting library's org.achartengine.chart.PointStyle, which no registry here
 * serves: only the member this app calls.
 */
package org.achartengine.chart;

public enum PointStyle {
    DIAMOND
}
