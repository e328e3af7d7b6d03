/*
 * Feeds the DT99Smeter screen with little-endian frames through the stream from App.meter, then
 * checks what each frame kind puts on screen and in the DT99S and oscilloscope tables. The frame,
 * join, logHeader, logPacket and oscFrame helpers build byte sequences, and show waits until a
 * given view shows the expected text. The tests cover readings of every kind, recording between
 * Start and Stop, the dropping of a meter that goes silent, a log download that must be stored
 * only once, and an oscilloscope capture with its FFT view. Each test starts from App.reset and
 * ends with App.back.
 */
package com.norribex.androidclient.MultimeterCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.TextView;

import com.norribex.androidclient.DrawCurver.Multimeter;
import com.norribex.database.sqlite.DT99SDBHelper;
import com.norribex.database.sqlite.OscilloscopeDBHelper;
import com.norribex.metercommunicate.BlueToothCommunicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Dt99sTest {
    private DT99Smeter meter;
    private OutputStream toApp;

    @Before
    public void setUp() throws Exception {
        App.reset();
        meter = Robolectric.buildActivity(DT99Smeter.class).setup().get();
        toApp = App.meter(meter, "EX845");
    }

    @After
    public void tearDown() {
        App.back(meter);
    }

    /** A meter frame: header bytes, then ints (bytes), floats (little-endian) and 4-char units. */
    static byte[] frame(Object... parts) {
        // 600 bytes is more than any frame built here needs; a longer frame would throw
        // BufferOverflowException.
        ByteBuffer b = ByteBuffer.allocate(600).order(ByteOrder.LITTLE_ENDIAN);
        for (Object p : parts) {
            if (p instanceof Float) {
                b.putFloat((Float) p);
            } else if (p instanceof String) {
                // Units are padded with spaces to at least four characters, so "V" becomes "V   "
                // and "dBm" becomes "dBm ". Longer strings are written whole, in the default
                // charset.
                b.put(String.format("%-4s", p).getBytes());
            } else {
                // Every other part must be an Integer, and only its low 8 bits are kept, so 0xa0
                // is written as the byte -96. A Double or Long part would throw
                // ClassCastException.
                b.put((byte) (int) (Integer) p);
            }
        }
        // Only the bytes written so far are copied out, so the frame is exactly as long as its
        // parts.
        byte[] out = new byte[b.position()];
        b.flip();
        b.get(out);
        return out;
    }

    private String text(int id) {
        return ((TextView) meter.findViewById(id)).getText().toString();
    }

    private void send(byte[] frame) throws Exception {
        toApp.write(frame);
        toApp.flush();
    }

    /** A reading frame: its fields, then the three bytes that end every frame. */
    private void show(byte[] frame, int id, String expected) throws Exception {
        send(frame);
        send(new byte[3]);
        App.waitFor(() -> text(id).equals(expected));
    }

    /**
     * Nine bytes, read as three hour, minute and second groups whose hex digits are shown as they
     * are. The second group, 0x11 0x21 0x31, is expected as the min time 11:21:31 and the third as
     * the average time 12:22:32.
     */
    private static final Object[] TIMES = { 0x10, 0x20, 0x30, 0x11, 0x21, 0x31, 0x12, 0x22, 0x32 };
    /**
     * Year, month, day, hour, minute and second, in the same hex-digit form; the test expects them
     * shown as Start: 12/15/26 08:00:00.
     */
    private static final Object[] START = { 0x26, 0x12, 0x15, 0x08, 0x00, 0x00 };

    /**
     * Flattens several arrays into one Object[], so a fixed head plus TIMES and START can be
     * passed to frame as its varargs. List.of throws on null elements.
     */
    private static Object[] join(Object[]... parts) {
        List<Object> all = new ArrayList<>();
        for (Object[] p : parts) {
            all.addAll(List.of(p));
        }
        return all.toArray();
    }

    @Test
    public void showsEachFrameKindAndRecordsBetweenRunAndStop() throws Exception {
        send(new byte[] { 1, 2, 3 }); // the end of a frame sent before the connection
        // A plain reading (0x80) of 1.5 on the 40 range is formatted to three decimals in a
        // 7-character field.
        show(frame(0xa0, 0x80, 2, 0, 1.5f, 40f, "V", 2), R.id.dt99sdatavalue, "  1.500");
        assertEquals("V", text(R.id.dt99sunit));
        assertEquals("Auto Range", text(R.id.dt99sauto));

        // A min/max frame (0x81) with the values 2, 3, 1 and 2 shows 3 as the maximum and 1 as the
        // minimum; the tail of 0xaa, four units, TIMES and START follows.
        show(frame(join(new Object[] { 0xa0, 0x81, 2, 1, 2f, 3f, 1f, 2f, 40f, 0xaa, "V", "V", "V", "V" },
                TIMES, START)), R.id.dt99smaxvalue, "  3.000");
        assertEquals("Min Max Hold", text(R.id.dt99smaxmin) + " " + text(R.id.dt99shold));
        assertEquals("  1.000 V 11:21:31", text(R.id.dt99sminvalue) + " " + text(R.id.dt99sminunit) + " "
                + text(R.id.dt99smintime));
        assertEquals("12:22:32", text(R.id.dt99savgtime));
        assertEquals("Start: 12/15/26  08:00:00", text(R.id.dt99sstarttime));
        show(frame(join(new Object[] { 0xa0, 0x81, 2, 1, 50000f, 3f, 1f, 2f, 40000f, 0xaa, "ko", "ko", "ko", "ko" },
                TIMES, START)), R.id.dt99sdatavalue, "OL"); // 50 kΩ on the 40 kΩ range

        // A relative frame (0x82) shows the difference 0.5 and the reference 1.0 in their own
        // fields.
        show(frame(0xa0, 0x82, 2, 0, 0.5f, 1f, 1.5f, 40f, "V", 2), R.id.dt99srelvalue, "  0.500");
        assertEquals("REL Reference   1.000", text(R.id.dt99srel) + " " + text(R.id.dt99sref) + " "
                + text(R.id.dt99srefvalue));

        // A peak frame (0x83) shows 4 as the peak max and -4 as the peak min.
        show(frame(join(new Object[] { 0xa0, 0x83, 2, 0, 1f, 4f, -4f, 0f, 40f, "V", 2 }, TIMES, START)),
                R.id.dt99smaxvalue, "  4.000");
        assertEquals("PEAK PeakMax PeakMin", text(R.id.dt99smaxmin) + " " + text(R.id.dt99smaximum) + " "
                + text(R.id.dt99sminimum));
        assertEquals(" -4.000", text(R.id.dt99sminvalue));

        // A frame of kind 0x84 carries a DC and an AC value, shown as 5.000 VDC and 0.250 VAC.
        show(frame(0xa0, 0x84, 2, 0, 5f, 0.25f, 5.01f, "V", 40f, 2, 3), R.id.dt99sacvalue, "  0.250");
        assertEquals("  5.000 VDC VAC", text(R.id.dt99sdatavalue) + " " + text(R.id.dt99sunit) + " "
                + text(R.id.dt99sacunit));

        // A dB frame (0x85) shows 8.24 with two decimals next to its own unit, dBm.
        show(frame(0xa0, 0x85, 0, 2f, "V", 2, 40f, 8.24f, "dBm"), R.id.dt99sdbvalue, "   8.24");
        assertEquals("dBm", text(R.id.dt99sdbunit));

        // A frequency frame (0x86) shows 750 as 0.7500 KHZ and 0.25 as 25.00 in the Hz field.
        show(frame(0xa0, 0x86, 0, 750f, 0.25f, 0), R.id.dt99shzvalue, "  25.00");
        assertEquals(" 0.7500 KHZ", text(R.id.dt99sdatavalue) + " " + text(R.id.dt99sunit));

        DT99SDBHelper db = new DT99SDBHelper(meter);
        // As in the DT-9969 test, the recorded rows are found by taking one more than the highest
        // stored cycle.
        int cycle = db.getMaxCycleNum(db.TABLEMAIN_NAME, "") + 1;
        meter.findViewById(R.id.startbtn).performClick();
        // Of the three readings, only the 0x80 frame sent while recording is stored. The 0x90
        // frame and the one after Stop are not, so one row with 2.5 is expected.
        show(frame(0xa0, 0x80, 2, 0, 2.5f, 40f, "V", 2), R.id.dt99sdatavalue, "  2.500");
        show(frame(0xa0, 0x90, 2, 0, 3.5f, 40f, "V", 2), R.id.dt99sdatavalue, "  3.500");
        meter.findViewById(R.id.stopbtn).performClick();
        show(frame(0xa0, 0x80, 2, 0, 4.5f, 40f, "V", 2), R.id.dt99sdatavalue, "  4.500");
        Cursor c = db.selectDB("select DataValue from DT99SMain where Cycle=? order by meterKey",
                new String[] { "" + cycle });
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(2.5, c.getDouble(0), 0);
        c.close();

        LogdingTD99SData history = App.dt99sHistory();
        App.waitFor(() -> history.listItem.size() > 0);
        // The new cycle is the first history entry, titled with the loadingdatahistory string
        // followed by its cycle number.
        assertEquals(meter.getString(R.string.loadingdatahistory) + cycle, history.listItem.get(0).get("ItemTitle"));
    }

    @Test
    public void showsTheFunctionAndDropsASilentMeterToSearchAgain() throws Exception {
        // A function byte of 1 is shown as VAC.
        show(frame(0xa0, 0x80, 1, 0, 1.5f, 40f, "V", 2), R.id.dt99sfun, "VAC");
        BluetoothSocket silent = BlueToothCommunicate.btSocket;
        // After no more frames arrive, the app clears the value and function fields and closes the
        // socket. The test then waits for a fresh, connected socket, which proves that the app
        // searches again by itself.
        App.waitFor(() -> text(R.id.dt99sdatavalue).isEmpty());
        assertEquals("", text(R.id.dt99sfun));
        assertFalse(silent.isConnected());
        ShadowBluetoothDevice.reset(); // the phone makes a new socket for the next connect
        App.waitFor(() -> BlueToothCommunicate.btSocket != silent && BlueToothCommunicate.btSocket.isConnected());
    }

    /** The log header (a0a8): function, start 12/15/26 08:00:00, rates, values and packets. */
    private static byte[] logHeader(int values) {
        // Each count is written as a four-byte little-endian field with only its low byte set, so
        // values must stay below 256.
        return frame(0xa0, 0xa8, 2, 0x26, 0x12, 0x15, 0x08, 0x00, 0x00, 1, 0, 0, 0, values, 0, 0, 0,
                values, 0, 0, 0, 1, 0, 0, 0, 0);
    }

    /** One log data packet (a0a9) with its values, one second apart, and its end. */
    private static byte[] logPacket(float... values) {
        // The packet opens with a0 a9, the number of values and two bytes 1 and 0.
        List<Object> parts = new ArrayList<>(List.of(0xa0, 0xa9, values.length, 1, 0));
        for (int i = 0; i < values.length; i++) {
            // Each value is a float followed by its index as a four-byte little-endian int, which
            // the app turns into an offset of that many seconds from the log start.
            parts.addAll(List.of(values[i], i, 0, 0, 0));
        }
        // a1 00 00 ends the packet.
        parts.addAll(List.of(0xa1, 0, 0));
        return frame(parts.toArray());
    }

    /** Whether the app has sent the log query command (F3 01 F4) since the last call. */
    private static boolean queried(InputStream fromApp) {
        String hex = "";
        try {
            // All pending bytes are read and so consumed, which means each call sees only what the
            // app sent after the previous one. read() returns 0 to 255 here, so every byte becomes
            // two hex digits.
            while (fromApp.available() > 0) {
                hex += String.format("%02x", fromApp.read());
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return hex.contains("f301f4");
    }

    private int rows() {
        return App.count(new DT99SDBHelper(meter), "select count(*) from DT99SMain");
    }

    @Test
    public void downloadsALogOnceAndShowsIt() throws Exception {
        InputStream fromApp = shadowOf(meter.btSocket).getOutputStreamSink();
        // The same header and packet are sent twice; the row count staying at 3 after the second
        // round shows that a log already stored is not stored again.
        for (int round = 0; round < 2; round++) {
            send(logHeader(3));
            App.waitFor(() -> queried(fromApp));
            // The packet is sent only once the app has handled the header and expects its first
            // packet; sent earlier, it could arrive before the header is processed.
            App.waitFor(() -> !DT99sMeterHandleCuver.firstdataload && meter.logpacketnum == 1);
            send(logPacket(1.25f, 2.5f, 3.75f));
            Intent chart = App.nextStarted(meter);
            assertEquals(ReadTimeCurver.class.getName(), chart.getComponent().getClassName());
            assertEquals(3, rows());
        }
        Cursor c = new DT99SDBHelper(meter).selectDB("select Time, DataValue from DT99SMain order by meterKey", null);
        c.moveToLast();
        // The third value, 3.75, is stamped two seconds after the 08:00:00 start given in the
        // header.
        assertEquals("2026-12-15 08:00:02 3.75", c.getString(0) + " " + c.getDouble(1));
        c.close();
        assertEquals(3, Multimeter.series.getItemCount());
    }

    /** An oscilloscope frame (e0e0): status, 5KSa/s, 1.00 V/div, a sine wave, its FFT bins. */
    static byte[] oscFrame(int status, int second) {
        // 514 bytes: e0 e0 at the start, e1 e1 at the end, and the status at index 2.
        int[] f = new int[514];
        f[0] = f[1] = 0xe0;
        f[512] = f[513] = 0xe1;
        f[2] = status;
        f[3] = 4;
        f[4] = 7;
        f[9] = 160;
        f[10] = 110;
        f[11] = 1;
        f[21] = 2;
        f[35] = 100;
        f[43] = 26;
        f[44] = 12;
        f[45] = 15;
        f[46] = 9;
        f[48] = second;
        // Indexes 82 to 381 hold 300 wave samples that swing about 25 either side of 135.
        for (int i = 82; i < 382; i++) {
            f[i] = 135 + (int) Math.round(25 * Math.sin(i / 10.0));
        }
        // Indexes 392 to 511 hold 120 FFT bins, all 58 except the one at index 400, bin 8, which
        // stands out at 108. The test later expects bin 8 to be labelled 1.6KHz.
        for (int i = 392; i < 512; i++) {
            f[i] = i == 400 ? 108 : 58;
        }
        f[14] = 0;
        f[15] = 150;
        f[16] = 0;
        f[17] = 200;
        byte[] b = new byte[514];
        for (int i = 0; i < 514; i++) {
            // Every value lies between 0 and 255, so the cast keeps it whole as an unsigned byte.
            b[i] = (byte) f[i];
        }
        return b;
    }

    private int captures() {
        return App.count(new OscilloscopeDBHelper(meter), "select count(*) from DT99SOscilloscopeMain");
    }

    @Test
    public void showsAndStoresAnOscilloscopeCaptureWithItsFft() throws Exception {
        // Twenty stored captures fill the table before the live capture arrives.
        for (int i = 0; i < 20; i++) {
            HistoryTest.capture("HOLD"); // a full table: each new capture replaces the oldest
        }
        send(oscFrame(1, 1));
        Thread.sleep(500);
        // A plain reading follows the capture, so the meter screen goes on taking readings after a
        // capture.
        send(frame(0xa0, 0x80, 2, 0, 1.5f, 40f, "V", 2));
        send(new byte[3]);
        Thread.sleep(500); // a reading is read before the screen has handled the capture
        OscilloscopeCurver osc = App.openNext(meter, OscilloscopeCurver.class);
        assertEquals("Vp-p=1.0V", osc.drawos.mRenderer.bottomTitles[0]);
        assertEquals("DC 1.00 V/div 50.0Hz 5KSa/s", osc.drawos.mRenderer.bottomTitles[1] + " "
                + osc.drawos.mRenderer.bottomTitles[2] + " " + osc.drawos.mRenderer.bottomTitles[3]);
        assertEquals(android.graphics.Color.YELLOW, osc.drawos.mRenderer.bottomTitle5Color);
        assertEquals("HOLD", osc.drawos.mRenderer.chartTitle);
        assertEquals(300, osc.drawos.mDataset.getSeriesAt(0).getItemCount());
        // One capture is added to the 20: the live one.
        assertEquals(21, captures());

        send(oscFrame(3, 2));
        Button fft = osc.FFTbutton.getContentView().findViewById(R.id.pagedown);
        // A status of 3 makes the app store the capture under the FFT status and show the FFT
        // toggle popup, while the total stays at 21.
        App.waitFor(() -> osc.FFTbutton.isShowing() && App.count(new OscilloscopeDBHelper(meter),
                "select count(*) from DT99SOscilloscopeMain where DEL_BStatus='FFT'") == 1);
        assertEquals("FFT", osc.drawos.mRenderer.chartTitle);
        // Each click toggles the chart between the FFT series (series2) and the wave series
        // (series1).
        fft.performClick();
        assertEquals(Multimeter.series2, osc.drawos.mDataset.getSeriesAt(0));
        assertEquals("1.6KHz", Multimeter.series2.getUnit(8));
        fft.performClick();
        assertEquals(Multimeter.series1, osc.drawos.mDataset.getSeriesAt(0));
        osc.sendBroadcast(new Intent("UpdataGraph"));
        // The empty wait gives the broadcast time to be handled before the count is checked again;
        // the graph update must not store a further capture.
        App.waitFor(() -> true);
        assertEquals(21, captures());
    }
}
