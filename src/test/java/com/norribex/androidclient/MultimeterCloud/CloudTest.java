/*
 * Robolectric tests of everything that talks to the cloud server. They cover the background
 * NetworkService upload, the history screens that upload local cycles and captures, and the server
 * history screens that list, draw and save records. They also call MultiMeterImpl, WaveFormImpl
 * and UserManagerImpl directly. Each test starts from App.reset with a CloudStandIn server that
 * holds one registered account, and makes that account the logged-in user. Local rows come from
 * HistoryTest.store, whose arguments are the owner, the cycle and the number of readings. Results
 * are checked both on screen and on the server, through serverRecords and serverWaveforms.
 */
package com.norribex.androidclient.MultimeterCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.EditText;

import cloudstandin.CloudStandIn;

import com.norribex.androidclient.DrawCurver.Multimeter;
import com.norribex.androidclient.Impl.MultiMeterImpl;
import com.norribex.androidclient.Impl.PublicUploadImpl;
import com.norribex.androidclient.Impl.UserManagerImpl;
import com.norribex.androidclient.Impl.WaveFormImpl;
import com.norribex.androidclient.entity.UpMultimeterDatas;
import com.norribex.androidclient.entity.UserInfo;
import com.norribex.androidclient.entity.WaveInfo;
import com.norribex.androidclient.entity.WaveInfoData;
import com.norribex.androidclient.services.NetworkService;
import com.norribex.database.sqlite.DT9969DBHelper;
import com.norribex.database.sqlite.DT99SDBHelper;
import com.norribex.database.sqlite.OscilloscopeDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    private CloudStandIn cloud;
    private Context app;

    @Before
    public void setUp() throws Exception {
        App.reset();
        app = RuntimeEnvironment.getApplication();
        cloud = App.cloudWithAnn();
        // Only the name is set. The history uploads below store records under this holder's name,
        // as the unowned cycle shows.
        Splash.ul_user.setUserName("ann");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Counts the account's records of one meter type on the server. A stored cycle of three
     * readings counts as 1 in the tests below.
     */
    private static int serverRecords(String type) {
        UpMultimeterDatas query = new UpMultimeterDatas();
        query.setUserName("ann");
        query.setMeterType(type);
        return new MultiMeterImpl().queryMultiMeterSize("PLD_MultiMETER_0202", query);
    }

    private static int serverWaveforms() {
        WaveInfo query = new WaveInfo();
        query.setUserName("ann");
        return new WaveFormImpl().queryWaveInfoSize("PLD_OSCILLOMETER_0202", query);
    }

    @Test
    public void backgroundServiceUploadsTheUsersNewReadingsAndToastsALostNetwork() throws Exception {
        // The account's 3 readings and another user's 2 all start out not uploaded, with
        // FlagUpdate set to 1.
        DT9969DBHelper db = new DT9969DBHelper(app);
        HistoryTest.store(db, "ann", 1, 3);
        HistoryTest.store(db, "bob", 2, 2);
        Metermenu.meterType = "DT-9969";
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = net.getActiveNetworkInfo();
        // With no active network, the service shows the network warning toast. The connected info
        // is kept so it can be restored afterwards.
        shadowOf(net).setActiveNetworkInfo(null);
        // ConnectionThread.flag is static and outlives a test, so it is set to 0 before the
        // service starts.
        com.norribex.androidclient.thread.ConnectionThread.flag = 0;
        ServiceController<NetworkService> service = Robolectric.buildService(NetworkService.class).create()
                .startCommand(0, 1);
        App.waitFor(() -> "Network interrupt! \n\n Please check your Network".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(net).setActiveNetworkInfo(connected);
        // Once the network is back, only the logged-in account's 3 readings are uploaded and
        // flagged 0; the other user's 2 keep FlagUpdate 1.
        App.waitFor(() -> App.count(db, "select count(*) from DT9969Main where FlagUpdate=0") == 3);
        assertEquals(1, serverRecords("DT-9969"));
        assertEquals(2, App.count(db, "select count(*) from DT9969Main where FlagUpdate=1 and UserName='bob'"));
        service.destroy();
    }

    @Test
    public void historyUploadsAnUnownedDt9969CycleAsTheUsers() throws Exception {
        DT9969DBHelper db = new DT9969DBHelper(app);
        // Cycle 4 has no owner and cycle 6 belongs to the account; the list shows cycle 4 at index
        // 1.
        HistoryTest.store(db, "", 4, 3);
        HistoryTest.store(db, "ann", 6, 2);
        Metermenu.meterType = "DT-9969";
        LoadingData history = Robolectric.buildActivity(LoadingData.class).setup().get();
        HistoryTest.contextItem(history, 1, 1);
        // The row's user label clears when the upload ends, and the unowned readings are then
        // stored under the account with FlagUpdate 0.
        App.waitFor(() -> "".equals(history.listItem.get(1).get("listviewUser")));
        assertEquals(history.getString(R.string.UploadSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("History 4", history.listItem.get(1).get("ItemTitle"));
        assertEquals(3, App.count(db, "select count(*) from DT9969Main where UserName='ann' and Cycle=4 and FlagUpdate=0"));
        assertEquals(1, serverRecords("DT-9969"));
    }

    @Test
    public void dt99sHistoryUploadsACycleAndACaptureWithProgressLabels() throws Exception {
        // One reading cycle and one capture make the two rows: the capture at index 0 and the
        // cycle at index 1.
        HistoryTest.store(new DT99SDBHelper(app), "", 1, 3);
        HistoryTest.capture("HOLD");
        Metermenu.meterType = "DT-99S";
        LogdingTD99SData history = App.dt99sHistory();
        assertEquals(2, history.listItem.size());
        assertEquals("History 1", history.listItem.get(1).get("ItemTitle"));
        HistoryTest.contextItem(history, 1, 1);
        // The label reads 0% straight after the menu choice, before any worker has reported
        // progress.
        assertEquals("Uploading 0%", history.listItem.get(1).get("listviewUser"));
        App.waitFor(() -> serverRecords("DT-99S") == 1);
        // the capture at once, while the cycle's upload workers are still starting
        HistoryTest.contextItem(history, 0, 1);
        App.waitFor(() -> "Uploading 100%".equals(history.listItem.get(0).get("listviewUser")));
        App.waitFor(() -> "Uploading 100%".equals(history.listItem.get(1).get("listviewUser")));
        assertEquals(1, serverWaveforms());
        // each is marked uploaded in its own table
        App.waitFor(() -> PublicUploadImpl.mapDatas.isEmpty());
        LogdingTD99SData reopened = App.dt99sHistory();
        assertEquals("", reopened.listItem.get(0).get("listviewUser"));
        assertEquals("", reopened.listItem.get(1).get("listviewUser"));
    }

    /**
     * Java bytes are signed, so masking with 0xff maps them to 0 through 255; for example, byte -1
     * becomes 255.
     */
    static int[] unsigned(byte[] frame) {
        int[] values = new int[frame.length];
        for (int i = 0; i < frame.length; i++) {
            values[i] = frame[i] & 0xff;
        }
        return values;
    }

    @Test
    public void oscilloscopeMenuUploadsEachCaptureShownWithoutHoldingTheScreen() throws Exception {
        Bundle live = new Bundle();
        live.putBoolean("IsLoacl", false);
        double shownFirst = 0;
        for (int second = 5; second <= 6; second++) {
            int[] frame = unsigned(Dt99sTest.oscFrame(3, second));
            // Changing one sample by the loop's second makes the two captures differ, so the
            // second upload is a new waveform.
            frame[82] += second; // each capture has its own first sample
            new OscilloscopeResolve99s().Oscilloscope(frame);
            OscilloscopeCurver osc = App.open(OscilloscopeCurver.class, new Intent().putExtras(live));
            // The first plotted point is kept so it can be compared with the first sample stored
            // on the server.
            shownFirst = Multimeter.series1.getY(0);
            long start = System.currentTimeMillis();
            // Menu item 2 uploads the capture. It must return within 2 s, so the upload cannot
            // hold up the UI thread.
            shadowOf(osc).clickMenuItem(2);
            assertTrue(System.currentTimeMillis() - start < 2000);
            // Second 5 should leave 1 waveform on the server, and second 6 should leave 2.
            int uploaded = second - 4;
            App.waitFor(() -> serverWaveforms() == uploaded);
        }
        WaveInfo shown = new WaveInfo();
        shown.setUserName("ann");
        shown.setCurrentPage(1);
        shown.setPageSize(20);
        // Index 1 on the first page of 20 is the capture made with second 6, as its start time
        // shows.
        WaveInfo stored = new WaveFormImpl().queryWaveInfo("PLD_OSCILLOMETER_0200", shown).get(1);
        assertEquals("FFT 2026-12-15 9:0:6 1.5V", stored.getDel_Bstatus() + " " + stored.getWaveStartTime() + " "
                + stored.getVp_p());
        List<WaveInfoData> samples = new WaveFormImpl().queryWaveInfoDatas("PLD_OSCILLOMETER_0201", stored);
        // All 420 samples of that capture are stored, and the first matches the value last shown
        // on screen.
        assertEquals(420, samples.size());
        assertEquals(shownFirst, Double.parseDouble(samples.get(0).getDataValue()), 1e-9);
    }

    /** Picks a date in the dialog that a touch on the field opens. */
    private static void pick(EditText field, int year, int month, int day) throws InterruptedException {
        App.touch(field);
        // The touch opens a DatePickerDialog. Its positive button writes the date into the field,
        // which the wait then checks.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> field.getText().length() > 0);
    }

    private static SetHistoryTime range(String meter, int fromDay, int toDay) throws InterruptedException {
        Bundle type = new Bundle();
        type.putString("MeterType", meter);
        SetHistoryTime set = App.open(SetHistoryTime.class, new Intent().putExtras(type));
        // DatePicker counts months from zero, so month 11 puts both dates in the last month of the
        // year.
        pick(set.starttime, 2026, 11, fromDay);
        pick(set.endtime, 2026, 11, toDay);
        return set;
    }

    private static void saveOnBack(Activity screen) throws InterruptedException {
        App.back(screen);
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        // Back on a server record asks whether to save it locally; the positive button saves it
        // and finishes the screen.
        assertEquals(screen.getString(R.string.SaveWebDataToSQL), shadowOf(save).getMessage().toString());
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(screen::isFinishing);
    }

    @Test
    public void serverHistoryOfReadingsOpensAndSavesLocally() throws Exception {
        DT9969DBHelper db = new DT9969DBHelper(app);
        HistoryTest.store(db, "ann", 1, 3);
        Metermenu.meterType = "DT-9969";
        LoadingData history = Robolectric.buildActivity(LoadingData.class).setup().get();
        shadowOf(history).clickMenuItem(0);
        Bundle type = shadowOf(history).getNextStartedActivity().getExtras();
        SetHistoryTime set = App.open(SetHistoryTime.class, new Intent().putExtras(type));
        // Without chosen dates, the OK button only shows the ErrTime toast.
        set.findViewById(R.id.buttonsetok).performClick();
        assertEquals(set.getString(R.string.ErrTime), ShadowToast.getTextOfLatestToast());

        MultiMeterImpl meter = new MultiMeterImpl();
        List<UpMultimeterDatas> readings = meter.getMeterDatas(
                db.selectDB("select * from DT9969Main", null), "ann", "DT-9969");
        // The readings stored above go to the server first, so the range search has something to
        // find.
        assertEquals(1, meter.uploadDatas("PLD_MultiMETER_0231", readings, db));

        // Days 1 to 2 hold none of the uploaded readings, so the screen shows the TimeRangeNoData
        // toast.
        SetHistoryTime empty = range("DT-9969", 1, 2);
        empty.findViewById(R.id.buttonsetok).performClick();
        App.waitFor(() -> empty.getString(R.string.TimeRangeNoData).equals(ShadowToast.getTextOfLatestToast()));

        set = range("DT-9969", 14, 16);
        assertEquals("12/14/2026 00:00:00", set.starttime.getText().toString());
        set.findViewById(R.id.buttonsetok).performClick();
        LoadingWebData server = App.openNext(set, LoadingWebData.class);
        App.waitFor(() -> server.listItem.size() == 1);
        // The three uploaded readings appear as one entry, spanning the time of the first reading
        // to the time of the last.
        assertEquals("Server multimeter data1|12/15/2026 08:00:00----12/15/2026 08:00:02",
                server.listItem.get(0).get("ItemTitle") + "|" + server.listItem.get(0).get("ItemText"));
        server.list.performItemClick(null, 0, 0);
        DT9969Curver curve = App.openNext(server, DT9969Curver.class);
        App.waitFor(() -> !curve.pDialog.isShowing());
        assertEquals(3, Multimeter.series.getItemCount());
        assertEquals("-0.1 2.1", curve.multimeter.mRenderer.yMin + " " + curve.multimeter.mRenderer.yMax);
        saveOnBack(curve);
        // The saved copy is stored under cycle 2, after the local cycle 1 already in the table.
        assertEquals(3, App.count(db, "select count(*) from DT9969Main where Cycle=2 and UserName='ann'"));

        // A server address that cannot be reached makes the same search show the webflagisbad
        // toast.
        LoginDlg.networkUrl = "http://127.0.0.1:1/";
        SetHistoryTime down = range("DT-9969", 14, 16);
        down.findViewById(R.id.buttonsetok).performClick();
        App.waitFor(() -> down.getString(R.string.webflagisbad).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void serverHistoryListsEveryPageOfTheChosenRange() throws Exception {
        List<UpMultimeterDatas> records = new ArrayList<>();
        for (int cycle = 1; cycle <= 26; cycle++) {
            UpMultimeterDatas r = new UpMultimeterDatas();
            r.setUserName("ann");
            r.setMeterType("DT-9969");
            r.setCycle(cycle);
            // Cycles 1 to 3 fall on day 1 and cycles 4 to 26 on day 15, one minute apart, so the
            // range 14 to 16 matches 23 records.
            r.setTime(String.format("2026-12-%02d 08:%02d:00", cycle <= 3 ? 1 : 15, cycle));
            records.add(r);
        }
        assertEquals(1, new MultiMeterImpl().uploadDatas("PLD_MultiMETER_0231", records, new DT9969DBHelper(app)));
        SetHistoryTime set = range("DT-9969", 14, 16);
        set.findViewById(R.id.buttonsetok).performClick();
        LoadingWebData server = App.openNext(set, LoadingWebData.class);
        // All 23 must appear, each with its own time, so no page of the result may be skipped or
        // repeated.
        App.waitFor(() -> server.listItem.size() == 23);
        List<Object> listed = new ArrayList<>();
        server.listItem.forEach(row -> listed.add(row.get("ItemText")));
        for (int cycle = 4; cycle <= 26; cycle++) {
            String time = String.format("12/15/2026 08:%02d:00", cycle);
            // Each record holds one reading, so its start and end times are equal.
            assertTrue(listed.toString(), listed.contains(time + "----" + time));
        }
    }

    @Test
    public void serverHistoryOfWaveformsOpensAndSavesLocally() throws Exception {
        List<WaveInfoData> samples = new ArrayList<>();
        for (int i = 0; i < 420; i++) {
            WaveInfoData sample = new WaveInfoData();
            sample.setDataValue("" + (i % 7));
            // The first 300 samples carry frequency 0 and the last 120 carry a frequency; the
            // curve screen plots 300 points in series1 and 120 in series2, as checked below.
            sample.setFreqValue(i < 300 ? "0" : (i - 300) * 20 + "Hz");
            samples.add(sample);
        }
        WaveInfo header = new WaveInfo();
        header.setUserName("ann");
        header.setWaveStartTime("2026-12-01 09:00:01"); // outside the range chosen below
        assertEquals(1, new WaveFormImpl().upWaveFormDatas("PLD_OSCILLOMETER_0232", samples, header));
        // The second upload reuses the same samples with a start time inside the range, so only it
        // is listed.
        header.setWaveStartTime("2026-12-15 09:00:01");
        header.setDel_Bstatus("FFT");
        header.setVp_p("1.0V");
        header.setVpp("DC 1.00 V/div");
        header.setMeterID("DT-99S|00:11:22:33:44:55");
        assertEquals(1, new WaveFormImpl().upWaveFormDatas("PLD_OSCILLOMETER_0232", samples, header));

        SetHistoryTime set = range("DT-99S", 14, 16);
        set.chickOSCButton.setChecked(true);
        set.findViewById(R.id.buttonsetok).performClick();
        LoadingWebData server = App.openNext(set, LoadingWebData.class);
        App.waitFor(() -> server.listItem.size() == 1);
        // The list text joins Del_Bstatus and the start time.
        assertEquals("FFT 12/15/2026 09:00:01", server.listItem.get(0).get("ItemText"));
        server.list.performItemClick(null, 0, 0);
        OscilloscopeCurver osc = App.openNext(server, OscilloscopeCurver.class);
        assertEquals(300, Multimeter.series1.getItemCount());
        assertEquals(120, Multimeter.series2.getItemCount());
        // The bottom title shows the header's Vp_p value.
        assertEquals("Vp-p=1.0V", osc.drawos.mRenderer.bottomTitles[0]);
        saveOnBack(osc);
        assertEquals(1, App.count(new OscilloscopeDBHelper(app),
                "select count(*) from DT99SOscilloscopeMain where Time='2026-12-15 09:00:01'"));
    }

    @Test
    public void publicCallsWorkAgainstTheCloud() throws Exception {
        List<UpMultimeterDatas> readings = new ArrayList<>();
        DT9969DBHelper db = new DT9969DBHelper(app);
        // 150 readings of one cycle go up in a single upload call, after which no row is left with
        // FlagUpdate 1.
        HistoryTest.store(db, "ann", 1, 150);
        readings.addAll(new MultiMeterImpl().getMeterDatas(db.selectDB("select * from DT9969Main", null), "ann",
                "DT-9969"));
        assertEquals(1, new MultiMeterImpl().uploadDatas("PLD_MultiMETER_0231", readings, db));
        assertEquals(0, App.count(db, "select count(*) from DT9969Main where FlagUpdate=1"));

        List<UpMultimeterDatas> day = new MultiMeterImpl().queryMultiMeterByTime("PLD_MultiMETER_0200", "ann",
                "2026-12-15 08:02");
        // The query by time prefix returns 30 readings here, the first at the start of the matched
        // minute. A prefix that matches nothing gives null rather than an empty list.
        assertEquals(30, day.size());
        assertEquals("2026-12-15 08:02:00", day.get(0).getTime());
        assertNull(new MultiMeterImpl().queryMultiMeterByTime("PLD_MultiMETER_0200", "ann", "2025"));

        UserInfo info = new UserInfo();
        info.setUserName("ann");
        info.setUserPassword("secret2");
        info.setUserEmail("ann@example.org");
        info.setUserAddress("Main Street 1");
        info.setUserHeight("170");
        info.setUserWeight("60");
        info.setUserScore("0");
        info.setUserRealName("Ann");
        // The profile update also changes the password, as the later login with the new one shows;
        // an unknown name returns 0.
        assertEquals(1, new UserManagerImpl().updateUserInfo("PLD_USER_0101", info));
        assertEquals(1, new UserManagerImpl().userLogin("PLD_USER_0100", "ann", "secret2"));
        info.setUserName("nobody");
        assertEquals(0, new UserManagerImpl().updateUserInfo("PLD_USER_0101", info));
    }
}
