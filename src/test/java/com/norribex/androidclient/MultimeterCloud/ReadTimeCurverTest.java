/*
 * Robolectric tests of the live chart screen. Readings are added to the static Multimeter.series,
 * and an UpdataGraph broadcast makes the screen redraw. The tests then check the renderer's axis
 * limits, the touched-point popup, the layout across a pause and resume, and the receiver's
 * removal on destroy.
 */
package com.norribex.androidclient.MultimeterCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norribex.androidclient.DrawCurver.Multimeter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReadTimeCurverTest {

    @Before
    public void setUp() {
        App.reset();
        // The series is static and shared by every chart, so points from one test would otherwise
        // reach the next.
        Multimeter.series.clear();
    }

    @Test
    public void redrawsOnEachReadingAndShowsTheTouchedPoint() throws Exception {
        ReadTimeCurver chart = Robolectric.buildActivity(ReadTimeCurver.class).setup().get();
        // Waits until the chart view is laid out, since the touch below needs the positions of its
        // drawn points.
        App.waitFor(() -> chart.mChartView.getWidth() > 0);
        Multimeter.series.add(1, 12.5, "2026-12-15 08:00:00", "DC", "V", "0012.5");
        chart.sendBroadcast(new Intent("UpdataGraph"));
        App.waitFor(() -> chart.multimeter.mRenderer.yMax > 12.5);
        Multimeter.series.add(2, -20, "2026-12-15 08:00:01", "DC", "V", "-020.0");
        chart.sendBroadcast(new Intent("UpdataGraph"));
        App.waitFor(() -> chart.multimeter.mRenderer.yMin < -20);

        PointF second = chart.mChartView.getPontAll().get(1);
        // A touch 5 pixels right of and above the second point selects it. The popup shows the
        // time reordered from year-first to month/day/year.
        chart.mChartView.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, second.x + 5, second.y - 5, 0));
        String shown = ((Button) chart.showtextdata.getContentView().findViewById(R.id.showdattext))
                .getText().toString();
        assertEquals("Fun:DC\nData:-20.0V\nTime:12/15/2026 08:00:01", shown);
        assertTrue(chart.showtextdata.isShowing());
    }

    @Test
    public void keepsOneChartThroughResumesJumpsPastAFullSeriesAndLetsGoAtDestroy() throws Exception {
        ActivityController<ReadTimeCurver> screen = Robolectric.buildActivity(ReadTimeCurver.class).setup();
        ReadTimeCurver chart = screen.get();
        LinearLayout layout = chart.findViewById(R.id.chart);
        int top = layout.getPaddingTop();
        screen.pause().resume();
        assertEquals(1, layout.getChildCount());
        assertEquals(top, layout.getPaddingTop());

        // 1000 points fill the series. After the broadcast the screen empties it and starts the x
        // axis at 1000, the last x added.
        for (int i = 1; i <= 1000; i++) {
            Multimeter.series.add(i, 1, "2026-12-15 08:00:00", "DC", "V", "1");
        }
        chart.sendBroadcast(new Intent("UpdataGraph"));
        App.waitFor(() -> Multimeter.series.getItemCount() == 0);
        assertEquals(1000, chart.multimeter.mRenderer.getXAxisMin(), 0);

        screen.pause().stop().destroy(); // closed by the system, not by Back
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver == chart.mReceiver));
    }
}
