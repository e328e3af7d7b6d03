/*
 * Fills the DT9969, DT99S and oscilloscope tables directly through their helpers, then checks the
 * history screens built from them. It tests listing, opening stored cycles page by page, deleting
 * through the context menu, saving images and UTF-16 CSV files, and the statistics view. setUp
 * resets App and logs in as "ann", so cycles stored for "ann" show no upload note while cycles
 * stored for "" show Not uploaded. The store, capture, tap, contextItem and openCurve helpers are
 * also used by the other meter tests.
 */
package com.norribex.androidclient.MultimeterCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Environment;
import android.widget.ListView;

import com.norribex.androidclient.DrawCurver.Multimeter;
import com.norribex.database.sqlite.DT9969DBHelper;
import com.norribex.database.sqlite.DT99SDBHelper;
import com.norribex.database.sqlite.MultimeterDBHelper;
import com.norribex.database.sqlite.OscilloscopeDBHelper;

import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() {
        App.reset();
        Splash.ul_user.setUserName("ann");
    }

    /** Stores a cycle as the meter screens do: readings one second apart from 08:00:00. */
    static void store(MultimeterDBHelper db, String user, int cycle, int count) {
        XYSeries readings = new XYSeries("readings");
        for (int i = 0; i < count; i++) {
            // Reading i gets the value i % 10 and the time 08:mm:ss from i / 60 and i % 60. For
            // example, reading 1499 is stamped 08:24:59 and has the value 9. The hour never
            // changes, so the minutes wrap after 3600 readings.
            readings.add(i + 1, i % 10, String.format("2026-12-15 08:%02d:%02d", i / 60 % 60, i % 60), "DC",
                    "V", "" + i % 10);
        }
        // The DT-9969 meter id is stored for whichever helper is passed, including the DT99S one.
        db.insertSeries(readings, db.TABLEMAIN_NAME, "DT-9969|00:11:22:33:44:55", user, cycle, 1);
    }

    static void contextItem(Activity screen, int position, int item) {
        RoboMenuItem menuItem = new RoboMenuItem(item);
        // The list position travels in the group id and the action in the item id; item 0 deletes
        // the cycle at that position.
        menuItem.setGroupId(position);
        screen.onContextItemSelected(menuItem);
    }

    static Intent tap(Activity screen, List<HashMap<String, Object>> rows, int position) {
        ListView list = screen.findViewById(R.id.loadview);
        // Clicks the row with position and id both set to the position, then returns the intent
        // the screen started.
        list.performItemClick(null, position, position);
        return shadowOf(screen).getNextStartedActivity();
    }

    static DT9969Curver openCurve(Intent intent, String pages) throws Exception {
        DT9969Curver curve = App.open(DT9969Curver.class, intent);
        // Waits until the page label reads as expected, which shows that the curve has loaded its
        // data.
        App.waitFor(() -> pages.equals(curve.PageNum.getText().toString()));
        return curve;
    }

    @Test
    public void dt9969HistoryListsCyclesOpensThemByPagesAndDeletes() throws Exception {
        LoadingData empty = Robolectric.buildActivity(LoadingData.class).setup().get();
        // With no stored cycles the list holds a single placeholder row titled with the localQSL
        // string.
        assertEquals(empty.getString(R.string.localQSL), empty.listItem.get(0).get("ItemTitle"));

        DT9969DBHelper db = new DT9969DBHelper(RuntimeEnvironment.getApplication());
        store(db, "ann", 1, 1500);
        store(db, "", 2, 3);
        LoadingData history = Robolectric.buildActivity(LoadingData.class).setup().get();
        assertEquals(2, history.listItem.size());
        assertEquals("History 1|12/15/2026 08:00:00------12/15/2026 08:24:59|", row(history.listItem.get(0)));
        assertEquals("History 2|12/15/2026 08:00:00------12/15/2026 08:00:02|Not uploaded",
                row(history.listItem.get(1)));

        // 1500 readings fill two pages, 1000 on the first and 500 on the second. The second page
        // starts at x 1001, because x runs from 1.
        DT9969Curver curve = openCurve(tap(history, history.listItem, 0), "1/2");
        assertEquals(1000, Multimeter.series.getItemCount());
        App.touch(curve.PageDown);
        assertEquals("2/2", curve.PageNum.getText().toString());
        assertEquals(500, Multimeter.series.getItemCount());
        assertEquals(1001, Multimeter.series.getX(0), 0);
        App.touch(curve.PageUp);
        assertEquals("1/2", curve.PageNum.getText().toString());

        // Deleting the row at position 0 removes cycle 1 and all its rows. The next delete at
        // position 0 then reaches cycle 2.
        contextItem(history, 0, 0);
        assertEquals(1, history.listItem.size());
        assertEquals(0, App.count(db, "select count(*) from DT9969Main where Cycle=1"));
        contextItem(history, 0, 0); // the unowned cycle
        assertEquals(0, App.count(db, "select count(*) from DT9969Main"));
    }

    static String row(HashMap<String, Object> row) {
        return row.get("ItemTitle") + "|" + row.get("ItemText") + "|" + row.get("listviewUser");
    }

    /** Stores an oscilloscope capture as OscilloscopeCurver does. */
    static void capture(String status) {
        XYSeries wave = new XYSeries("wave");
        XYSeries fft = new XYSeries("fft");
        for (int i = 0; i < 300; i++) {
            wave.add(i, Math.sin(i / 10.0));
        }
        for (int i = 0; i < 120; i++) {
            // Bin 8 holds 1.48 and bin 7 holds 10000, and every bin is labelled with its index
            // times 20 Hz. Once loaded, the test expects bin 7 to read OL and bin 8 to have an
            // empty string value.
            fft.add(i, i == 8 ? 1.48 : i == 7 ? 10000 : 0, "", "", (i * 20) + "Hz", "");
        }
        new OscilloscopeDBHelper(RuntimeEnvironment.getApplication()).insertSingleItem("2026-12-15 09:00:01",
                status, 0, "1.0V", "DC 1.00 V/div", "50.0Hz", "5KSa/s", 2, "Fast", 1, "",
                "DT-99S|00:11:22:33:44:55", wave, fft);
    }

    @Test
    public void dt99sHistoryListsCyclesAndCapturesOpensAndDeletes() throws Exception {
        store(new DT99SDBHelper(RuntimeEnvironment.getApplication()), "", 1, 4);
        capture("FFT");
        LogdingTD99SData history = App.dt99sHistory();
        assertEquals(2, history.listItem.size());
        // The oscilloscope capture is listed before the DT99S cycles, titled with its status and
        // time.
        assertEquals("Oscilloscope1|FFT 12/15/2026 09:00:01|Not uploaded", row(history.listItem.get(0)));
        assertEquals("History 1|12/15/2026 08:00:00------12/15/2026 08:00:03|Not uploaded",
                row(history.listItem.get(1)));

        OscilloscopeCurver osc = App.open(OscilloscopeCurver.class, tap(history, history.listItem, 0));
        assertEquals(300, Multimeter.series1.getItemCount());
        assertEquals(120, Multimeter.series2.getItemCount());
        assertEquals(1.48, Multimeter.series2.getY(8), 0);
        assertEquals("OL|", Multimeter.series2.getStrDatavalue(7) + "|" + Multimeter.series2.getStrDatavalue(8));
        assertEquals("Vp-p=1.0V", osc.drawos.mRenderer.bottomTitles[0]);
        openCurve(tap(history, history.listItem, 1), "1/1");
        assertEquals(4, Multimeter.series.getItemCount());

        contextItem(history, 0, 0);
        contextItem(history, 0, 0);
        // Deleting both rows empties the list, and opening the screen again shows the placeholder
        // row instead.
        assertEquals(0, history.listItem.size());
        LogdingTD99SData again = App.dt99sHistory();
        assertEquals(1, again.listItem.size());
        assertEquals(again.getString(R.string.localQSL), again.listItem.get(0).get("ItemTitle"));
    }

    @Test
    public void dt99sHistoryOpensEveryTime() throws Exception {
        DT99SDBHelper db = new DT99SDBHelper(RuntimeEnvironment.getApplication());
        // Thirty cycles of two readings each are stored, and the screen is opened five times to
        // check that every opening lists all 30.
        for (int cycle = 1; cycle <= 30; cycle++) {
            store(db, "", cycle, 2);
        }
        for (int i = 0; i < 5; i++) {
            assertEquals(30, App.dt99sHistory().listItem.size());
        }
    }

    @Test
    public void chartsSaveImagesAndCsvOnExternalStorage() throws Exception {
        store(new DT9969DBHelper(RuntimeEnvironment.getApplication()), "ann", 1, 3);
        LoadingData history = Robolectric.buildActivity(LoadingData.class).setup().get();
        Intent open = tap(history, history.listItem, 0);

        // With the card unmounted, the CSV menu item only shows the insertSDcard toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        DT9969Curver noCard = openCurve(open, "1/1");
        shadowOf(noCard).clickMenuItem(1);
        assertEquals(noCard.getString(R.string.insertSDcard), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DT9969Curver curve = openCurve(open, "1/1");
        shadowOf(curve).clickMenuItem(0);
        shadowOf(curve).clickMenuItem(1);
        File folder = new File(Environment.getExternalStorageDirectory(), "MultimeterCloud");
        assertEquals(1, new File(folder, "Image").listFiles().length);
        // The CSV is UTF-16 with tab-separated fields and CRLF line ends; each stored time is
        // split into a date column and a time column.
        String csv = new String(Files.readAllBytes(new File(folder, "CSV").listFiles()[0].toPath()), "UTF-16");
        assertEquals("NO.\tFun\tData\tUnit\tDate\tTime\r\n1.0\tDC\t0.0\tV\t2026-12-15\t08:00:00\r\n"
                + "2.0\tDC\t1.0\tV\t2026-12-15\t08:00:01\r\n3.0\tDC\t2.0\tV\t2026-12-15\t08:00:02\r\n", csv);

        capture("FFT");
        LogdingTD99SData osclist = App.dt99sHistory();
        assertEquals(1, osclist.listItem.size());
        OscilloscopeCurver osc = App.open(OscilloscopeCurver.class, tap(osclist, osclist.listItem, 0));
        // The first CSV is deleted so that the only file left to read is the one the oscilloscope
        // screen writes, because listFiles gives no order.
        new File(folder, "CSV").listFiles()[0].delete();
        shadowOf(osc).clickMenuItem(1);
        String osccsv = new String(Files.readAllBytes(new File(folder, "CSV").listFiles()[0].toPath()), "UTF-16");
        assertTrue(osccsv, osccsv.startsWith("12/15/2026 09:00:01   FFT   0   1.0V   DC 1.00 V/div   50.0Hz   "
                + "5KSa/s   Fast\r\nNO.\tDataValue\r\n1.0\t0.0\t\r\n"));
        assertTrue(osccsv, osccsv.contains("No.\tDataValue\tFreqValue\t\r\n1.0\t0.0\t0Hz\r\n"));
    }

    @Test
    public void statisticsShowTheFiguresOfThePlottedSeries() throws Exception {
        store(new DT9969DBHelper(RuntimeEnvironment.getApplication()), "ann", 1, 4);
        LoadingData history = Robolectric.buildActivity(LoadingData.class).setup().get();
        Locale before = Locale.getDefault();
        // The curve is opened under a locale with a decimal comma, so its axis figures must not
        // depend on the locale. For the readings 0 to 3 the axis top is expected to be 3.15.
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        DT9969Curver curve;
        try {
            curve = openCurve(tap(history, history.listItem, 0), "1/1");
        } finally {
            Locale.setDefault(before);
        }
        assertEquals(3.15, curve.multimeter.mRenderer.yMax, 1e-9);
        // The statistics split this id at the bar into the meter name and the address.
        curve.meterID = "DT-9969|00:11:22:33:44:55";
        shadowOf(curve).clickMenuItem(2);
        Activity stats = App.open(MeterStatistics.class, shadowOf(curve).getNextStartedActivity());
        Statistics view = stats.findViewById(R.id.statistics);
        // At a width of 1600 the Project heading starts at x 720.
        view.layout(0, 0, 1600, 800); // landscape at twice the design width
        Canvas canvas = new Canvas();
        view.draw(canvas);
        assertEquals(" Project", shadowOf(canvas).getDrawnTextEvent(8).text);
        assertEquals(720, shadowOf(canvas).getDrawnTextEvent(8).x, 0); // centred
        assertEquals("Multimeter 12/15/2026 08:00:00 12/15/2026 08:00:03 ann DT-9969 00:11:22:33:44:55",
                Statistics.projectname + " " + Statistics.firsttime + " " + Statistics.endtime + " "
                        + Statistics.username + " " + Statistics.multimetername + " " + Statistics.meterid);
        // For the readings 0, 1, 2 and 3 over 08:00:00 to 08:00:03, the mean is 1.5. The sample
        // deviation is √(5/3) ≈ 1.291, the population deviation √1.25 ≈ 1.118, and the RMS √(14/4)
        // ≈ 1.8708.
        assertEquals("4 3s 0 , 3 1.5 1.291 1.118 1.8708 1", Statistics.SampleCount + " "
                + Statistics.TimeRange + " " + Statistics.MinMax + " " + Statistics.Mean + " " + Statistics.Sample
                + " " + Statistics.Pop + " " + Statistics.Rms + " " + Statistics.Ave);
    }
}
