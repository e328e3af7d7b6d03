/*
 * Drives the DT9969meter screen by writing raw packets to the stream returned by App.meter, then
 * checks the decoded value, the unit and mode labels, and which readings land in DT9969Main. setUp
 * resets App before building the activity, so each test starts with fresh shared state, and
 * tearDown hands the screen to App.back. The single test sends stray bytes first, shows readings
 * before, during and after a start/stop run, and expects rows only for the readings in between. It
 * then opens the real-time chart from the menu.
 */
package com.norribex.androidclient.MultimeterCloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.norribex.androidclient.DrawCurver.Multimeter;
import com.norribex.database.sqlite.DT9969DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class Dt9969Test {
    private DT9969meter meter;
    private OutputStream toApp;

    @Before
    public void setUp() throws Exception {
        App.reset();
        meter = Robolectric.buildActivity(DT9969meter.class).setup().get();
        toApp = App.meter(meter, "DT-9969");
    }

    @After
    public void tearDown() {
        App.back(meter);
    }

    /** A 50-byte packet with the F0 AA 55 header; bytes 3 to 13 as given, the rest 0. */
    static byte[] packet(int mode, int b4, int b5, int b6, int b7, int b8, int b9, int count) {
        byte[] p = new byte[50];
        // The count is split into a low byte at index 10 and a high byte at index 11; for example
        // 12345 is 0x3039, so it becomes 0x39 then 0x30. Counts above 65535 lose their upper bits.
        int[] head = { 0xf0, 0xaa, 0x55, mode, b4, b5, b6, b7, b8, b9, count & 0xff, count >> 8 & 0xff };
        for (int i = 0; i < head.length; i++) {
            p[i] = (byte) head[i];
        }
        return p;
    }

    private String text(int id) {
        return ((TextView) meter.findViewById(id)).getText().toString();
    }

    /** Sends the packet twice (the app decodes 100 bytes at a time) and waits until it is shown. */
    private void show(byte[] packet, String value) throws Exception {
        toApp.write(packet);
        toApp.write(packet);
        toApp.flush();
        // App.waitFor polls until the decoded value is on screen, so the assertions that follow
        // see the labels of this packet and not of the one before.
        App.waitFor(() -> text(R.id.datavalue).equals(value));
    }

    private int rows(int cycle) {
        // The cycle number is concatenated into the SQL; it is an int, so no quoting is needed.
        return App.count(new DT9969DBHelper(meter), "select count(*) from DT9969Main where Cycle=" + cycle);
    }

    @Test
    public void showsDecodedReadingsAndRecordsBetweenRunAndStop() throws Exception {
        toApp.write(new byte[95]); // the end of a packet sent before the connection
        toApp.flush();
        // The pause lets the stray bytes reach the app on their own, before the first whole packet
        // follows.
        Thread.sleep(600);
        // A count of 125 in mode 4 is shown as 0012.5 volts DC on auto range.
        show(packet(4, 0, 0x08 | 0x02, 0, 0, 0, 0x10, 125), "0012.5");
        assertEquals("V", text(R.id.dt9969unit));
        assertEquals("DC", text(R.id.dt9969fun));
        assertEquals("AUTO", text(R.id.dt9969auto));
        assertEquals(View.VISIBLE, meter.findViewById(R.id.startbtn).getVisibility());
        show(packet(3, 0, 0x08 | 0x02, 0, 0, 0, 0x20, 29), "000.29"); // 10 A, count 29 at 1/100

        // The new recording takes one more than the highest stored cycle, so its rows can be told
        // apart from earlier cycles.
        int cycle = new DT9969DBHelper(meter).getMaxCycleNum("DT9969Main", "") + 1;
        meter.findViewById(R.id.startbtn).performClick();
        show(packet(6, 0, 0, 0x80 | 0x20, 0x10, 0, 0x20, 12345), "123.45");
        assertEquals("KΩ", text(R.id.dt9969unit));
        assertEquals("MAX", text(R.id.dt9969max));
        assertEquals("HOLD", text(R.id.dt9969hold));
        show(packet(6, 0, 0x01, 0x40, 0, 0, 0x08 | 0x10, 0), "    OL");
        assertEquals("PEAK", text(R.id.dt9969peak));
        assertEquals("MIN", text(R.id.dt9969min));
        // Only the two readings shown after Start count: 123.45 KΩ and OL.
        App.waitFor(() -> rows(cycle) == 2);

        meter.findViewById(R.id.stopbtn).performClick();
        show(packet(4, 0, 0x20, 0, 0, 0, 0x10, 33), "0003.3");
        assertEquals("AC", text(R.id.dt9969fun));
        assertEquals(2, rows(cycle));
        // The chart series holds all five readings shown in this test, recorded or not.
        assertEquals(5, Multimeter.series.getItemCount());
        Cursor c = new DT9969DBHelper(meter).selectDB(
                "select Fun, DataValue, Unit from DT9969Main where Cycle=? order by meterKey", new String[] { "" + cycle });
        c.moveToLast();
        // The OL reading is stored with Fun RBD, the value 100000.0 and the unit Ω.
        assertEquals("RBD 100000.0 Ω", c.getString(0) + " " + c.getDouble(1) + " " + c.getString(2));
        c.close();

        shadowOf(meter).clickMenuItem(2);
        assertEquals(ReadTimeCurver.class.getName(),
                shadowOf(meter).getNextStartedActivity().getComponent().getClassName());
    }
}
