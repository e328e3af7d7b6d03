/*
 * Runs a Bluetooth multimeter screen. A blink thread animates a search indicator while
 * DT9969ReadTask reads btSocket, finds 50-byte packets that start with F0 AA 55, and hands each
 * one to a ReleasePacketTask. That task decodes the packet through DT9969protocal, appends the
 * value to the shared Multimeter.series, and broadcasts a redraw. While recording is on, it also
 * stores changed readings through DT9969DBHelper under the current cycle number. Each read run
 * starts a CheckReaingTask watchdog, which closes the socket and restarts the search after five
 * seconds without bytes. Threads coordinate through boolean flags, many inherited from
 * BlueToothCommunicate, and each loop ends when its flag is cleared.
 */
package com.norribex.androidclient.MultimeterCloud;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.androidclient.DrawCurver.Multimeter;
import com.norribex.androidclient.thread.ConnectionThread;
import com.norribex.database.sqlite.DT9969DBHelper;
import com.norribex.metercommunicate.BlueToothCommunicate;
import com.norribex.meterprotocal.DT9969protocal;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class DT9969meter extends BlueToothCommunicate {

    /**
     * Number of blink images; the blink counter runs from 0 to 20, and the value 20 is the
     * all-hidden frame.
     */
    private static final int SEARCHIMGNUM = 20;
    private TextView txt_datavalue;
    private TextView txt_signauto;
    private TextView txt_signmax;
    private TextView txt_signmin;
    private TextView txt_signpeak;
    private TextView txt_signhold;
    private TextView txt_signfun;
    private TextView txt_signunit;
    private TextView txt_record;
    private ImageView imv_rdbcsign;
    private Button btn_startno;
    private Button btn_start;
    private Button btn_stop;

    /**
     * Next frame index, written only on the blink thread and passed to the handler through
     * Message.what.
     */
    private int shownum = 0;
    private ImageView[] searchimg = new ImageView[SEARCHIMGNUM];        //搜索蓝牙时的闪烁图片
    /**
     * Keeps the blink loop running; cleared by Back and by the first decoded packet in
     * ReleasePacketTask.onPostExecute.
     */
    private boolean flag_search;

    /**
     * Static, so one value is shared by every instance of this screen; onCreate resets it to
     * false.
     */
    private static boolean flag_run = false;                //是否正在记录数据

    /**
     * Length of one packet including its header; exactly this many ints are copied out of the
     * 150-entry work buffer.
     */
    private static final int packetlen = 50;                            //单包数据的长度为50 byte

    /**
     * Broadcast after every plotted point so a receiver registered for this action can redraw.
     */
    Intent intentUpdateGraph = new Intent("UpdataGraph");

    private DT9969protocal dt9969protocal;

    /**
     * Last reading actually written to the database; a new reading is stored only if its function,
     * value or unit differs from these.
     */
    private String oldFun = "";
    private String oldUnit = "";
    private double oldData = 0;

    /**
     * graph_x advances by one for every packet handed to ReleasePacketTask, even a dropped one, so
     * x counts packets rather than plotted points.
     */
    private double graph_x;
    private double graph_y;
    /**
     * Cycle number stamped on stored rows; it starts one past the user's highest stored cycle, so
     * a session does not reuse an old cycle.
     */
    private int cycle = 1;
    private static int recordnum = 0;
    private DT9969DBHelper dt9969DB;
    /**
     * maxnumdata*1000 is the stored-sample count at which the next cycle begins; inssqlnum counts
     * samples stored in the current run.
     */
    int maxnumdata = 1;
    int inssqlnum = 0;

    /**
     * Read once, when the activity object is built; onCreate replaces a null with an empty string
     * before it reaches the database.
     */
    String UserName = Splash.ul_user.getUserName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dt9969meter);

        ConnectionThread.flag = 0;

        // Arms the inherited loop flags and marks the socket as not yet connected; Back and the
        // watchdog clear them again.
        flag_bluetask = true;
        flag_searchtask = true;
        flag_issocketconn = false;

        // An AsyncTask instance can execute only once, so a fresh read task is made here and again
        // after each watchdog reset.
        readtask = new DT9969ReadTask();

        metername = "DT-9969";

        txt_datavalue = (TextView) findViewById(R.id.datavalue);
        txt_signauto = (TextView) findViewById(R.id.dt9969auto);
        txt_signmax = (TextView) findViewById(R.id.dt9969max);
        txt_signmin = (TextView) findViewById(R.id.dt9969min);
        txt_signpeak = (TextView) findViewById(R.id.dt9969peak);
        txt_signhold = (TextView) findViewById(R.id.dt9969hold);
        txt_signfun = (TextView) findViewById(R.id.dt9969fun);
        txt_signunit = (TextView) findViewById(R.id.dt9969unit);

        imv_rdbcsign = (ImageView) findViewById(R.id.rdbc);

        txt_datavalue.setText("");
        txt_signauto.setText("");
        txt_signmax.setText("");
        txt_signmin.setText("");
        txt_signpeak.setText("");
        txt_signhold.setText("");
        txt_signfun.setText("");
        txt_signunit.setText("");

        imv_rdbcsign.setEnabled(false);
        imv_rdbcsign.setVisibility(View.INVISIBLE);
        //记录数据
        btn_startno = (Button) findViewById(R.id.startbtnno);
        btn_start = (Button) findViewById(R.id.startbtn);
        btn_stop = (Button) findViewById(R.id.stopbtn);
        txt_record = (TextView) findViewById(R.id.recordtxt);
        txt_record.setText("");

        // Both listeners act only while the socket is connected, so taps before a connection do
        // nothing.
        btn_start.setOnClickListener(new OnStart());
        btn_stop.setOnClickListener(new OnStop());

        flag_run = false;

        // Listed in the same order as searchimg, so blink index 0 is searchimg1 and index 19 is
        // searchimg20.
        int[] searchid = {R.id.searchimg1, R.id.searchimg2, R.id.searchimg3, R.id.searchimg4, R.id.searchimg5,
                R.id.searchimg6, R.id.searchimg7, R.id.searchimg8, R.id.searchimg9, R.id.searchimg10,
                R.id.searchimg11, R.id.searchimg12, R.id.searchimg13, R.id.searchimg14, R.id.searchimg15,
                R.id.searchimg16, R.id.searchimg17, R.id.searchimg18, R.id.searchimg19, R.id.searchimg20};

        for(int i = 0; i < SEARCHIMGNUM; i++){
            searchimg[i] = (ImageView) findViewById(searchid[i]);
            searchimg[i].setVisibility(View.INVISIBLE);
        }

        // Shows the inactive start button and starts the blink animation, which runs until the
        // first decoded packet.
        searchpanel();

        // Multimeter.series is a static field, so points from an earlier visit remain until
        // cleared here.
        Multimeter.series.clear();

        if (UserName == null) {
            UserName = "";
        }
        dt9969DB = new DT9969DBHelper(this);
        // Example: if the user's highest stored cycle is 4, this session records under cycle 5.
        cycle = dt9969DB.getMaxCycleNum(dt9969DB.TABLEMAIN_NAME, UserName) + 1;
    }

    //搜索图片闪烁
    private void searchimgThread() {
        // Posts one frame index every 150 ms to the UI handler, because view visibility may only
        // change on the UI thread. Indices 0 to 19 light the images in turn and 20 blanks them all
        // before wrapping to 0, so one sweep is 21 frames, about 3.15 s.
        Thread searchimgthread = new Thread(new Runnable() {

            public void run() {
                flag_search = true;

                while (flag_search) {
                    try {
                        Message msg = new Message();
                        msg.what = shownum;
                        searchimgHandler.sendMessage(msg);
                        if (shownum == SEARCHIMGNUM) {
                            shownum = 0;
                        } else {
                            shownum++;
                        }
                        Thread.sleep(150);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        searchimgthread.start();
    }

    /**
     * Created during field initialisation on the main thread, so it binds to the main looper and
     * handleMessage runs on the UI thread.
     */
    private Handler searchimgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Frame 20, or anything higher, is the blank frame between sweeps.
            if (msg.what >= SEARCHIMGNUM) {
                for (int i = 0; i < SEARCHIMGNUM; i++) {
                    searchimg[i].setVisibility(View.INVISIBLE);
                }
            } else {
                for (int i = 0; i < SEARCHIMGNUM; i++) {
                    searchimg[i].setVisibility(View.INVISIBLE);
                }
                // All images are hidden first, so exactly one image is visible per frame.
                searchimg[msg.what].setVisibility(View.VISIBLE);
            }
        }
    };

    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 2 is the id that onOptionsItemSelected matches; the order value 5 only affects
        // placement.
        menu.add(0, 2, 5, "Graph").setIcon(R.drawable.graphicon);

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2:
                Intent intent = new Intent();
                // This activity is not finished here, so its read loop keeps running while the
                // graph screen is open.
                intent.setClass(DT9969meter.this, ReadTimeCurver.class);
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event is handled here; key repeats go straight to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            flag_search = false;

            OnStopBluetask();
            OnStopCheckReadingtask();
            // Disable the module
            if (btAdapt != null) {
                // Disabling the adapter happens in StopBlueTask, off the UI thread.
                new StopBlueTask().execute();
            }

            OnStopSearchtask();

            ConnectionThread.issqlThread = true;
            try {
                if (btSocket != null) {
                    DT9969meter.this.unregisterReceiver(searchDevices);
                    // flag_read is cleared before the socket closes, so the read loop ends instead
                    // of retrying after the read on the closed socket fails.
                    OnStopRead();
                    btSocket.close();
                    flag_issocketconn = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // After finish(), isFinishing() returns true, which keeps a pending watchdog from
            // restarting the search.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Puts the screen into its waiting state: only the inactive start button shows, with a prompt,
     * and a blink thread is started.
     */
    private void searchpanel() {
        btn_startno.setVisibility(View.VISIBLE);
        btn_start.setVisibility(View.INVISIBLE);
        btn_stop.setVisibility(View.INVISIBLE);
        txt_record.setText("Please open meter bluetooth!");

        searchimgThread();
    }


    private void OnStopRead() {
        flag_read = false;
    }

    /**
     * cancel(false) marks the task cancelled without interrupting it, so the cleared flag is what
     * stops its loop.
     */
    private void OnStopBluetask() {
        flag_bluetask = false;
        bluestatetask.cancel(false);
    }

    private void OnStopSearchtask() {
        flag_searchtask = false;
    }

    private void OnStopCheckReadingtask() {
        flag_checkreadingtask = false;
    }


    /**
     * Watchdog. While the socket is connected it clears flag_reading, waits 5 s, and ends if the
     * read loop has not set the flag again in that window. While not connected it polls every 3 s.
     */
    public class CheckReaingTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            // Set here rather than by the caller, so the loop runs even if an earlier watchdog had
            // cleared the flag.
            flag_checkreadingtask = true;
            while (flag_checkreadingtask) {

                if (flag_issocketconn) {

                    flag_reading = false;

                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Example: readings arriving every 200 ms set flag_reading again well within 5
                    // s, so the loop continues; 5 s of silence ends it.
                    if (!flag_reading) {
                        flag_checkreadingtask = false;
                    }

                } else {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // The reset runs only if the last window saw no data, and not once Back has closed the
            // screen.
            if (!flag_reading && !isFinishing()) {
                // Clears the inherited loop flags so their loops wind down before new Bluetooth
                // tasks are started below.
                flag_bluetask = false;
                flag_searchtask = false;
                try {
                    if (btSocket != null) {
                        // flag_read is cleared before the close so the current read loop exits
                        // rather than retrying.
                        flag_read = false;
                        btSocket.close();
                        flag_issocketconn = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (btAdapt != null) {

                    // An off adapter is switched on and BlueStateTask follows; an on adapter
                    // restarts discovery with BlueSearchTask; in the turning-on or turning-off
                    // states neither runs.
                    if (btAdapt.getState() == BluetoothAdapter.STATE_OFF) {
                        btAdapt.enable();
                        new BlueStateTask().execute();
                    } else if (btAdapt.getState() == BluetoothAdapter.STATE_ON) {
                        btAdapt.getAddress();
                        btAdapt.startDiscovery();
                        new BlueSearchTask().execute();
                    }

                    // The finished read task cannot be executed again, so a new one is stored for
                    // the next read.
                    readtask = new DT9969ReadTask();

                    txt_datavalue.setText("");
                    txt_signauto.setText("");
                    txt_signmax.setText("");
                    txt_signmin.setText("");
                    txt_signpeak.setText("");
                    txt_signhold.setText("");
                    txt_signfun.setText("");
                    txt_signunit.setText("");
                    txt_record.setText("");
                    // A new connection starts with recording off, so the user must press start
                    // again.
                    flag_run = false;

                    searchpanel();
                }
            }
        }
    }

    public class DT9969ReadTask extends ReadTask {
        public DT9969ReadTask() {
            super();
        }

        @Override
        protected String doInBackground(String... params) {

            // Each read run starts its own watchdog.
            new CheckReaingTask().execute();

            String result = "";
            int receivenum = 0;
            // 150 bytes is enough because parsing starts at 100 bytes, and a header found as late
            // as index 99 still needs 50 bytes from there.
            byte[] databuf = new byte[150];
            int[] tempintbuf = new int[150];
            int[] dataintbuf = new int[packetlen];
            for (int i = 0; i < 150; i++) {
                databuf[i] = 0;
                tempintbuf[i] = 0;
                if (i < packetlen) {
                    dataintbuf[i] = 0;
                }
            }

            flag_read = true;

            while (flag_read) {

                try {
                    byte[] temp = new byte[150];
                    // At most what still fits in databuf, which holds under 100 bytes here.
                    int len = btSocket.getInputStream().read(temp, 0, 150 - receivenum);
                    Log.e("BUFLEN", String.valueOf(len));

                    // Any byte received marks the stream as alive for the watchdog.
                    if (len > 0) {
                        flag_reading = true;
                    }
                    if (len > 0) {

                        System.arraycopy(temp, 0, databuf, receivenum, len);
                        // Example: reads of 60 and then 45 bytes bring receivenum to 105, which
                        // triggers a parse.
                        receivenum += len;
                        Log.e("RECEIVENUM", String.valueOf(receivenum));

                        if (receivenum >= 100) {
                            // Reset before parsing, so bytes beyond a found packet are not carried
                            // over; later reads fill the buffer again from index 0.
                            receivenum = 0;

                            // A header found at i reads up to i + 49, so the whole buffer is mapped.
                            for (int i = 0; i < 150; i++) {
                                // Java bytes are signed, so this maps them to 0..255; for example,
                                // the byte -16 becomes 240, which is 0xF0.
                                tempintbuf[i] = (databuf[i] + 256) % 256;
                                Log.e("tempbuf", String.valueOf(i));
                                Log.e("tempbuf", String.valueOf(tempintbuf[i]));
                            }

                            // look for the packet header 0xF0 0xAA 0x55
                            for (int i = 0; i < 100; i++) {

                                // Only start positions up to 99 are tried, so i + 2 reaches at
                                // most 101, inside the mapped entries.
                                if (tempintbuf[i] == 0xf0 && tempintbuf[i + 1] == 0xaa && tempintbuf[i + 2] == 0x55) {
                                    Log.e("BUFdata", String.valueOf(i));
                                    System.arraycopy(tempintbuf, i, dataintbuf, 0, dataintbuf.length);

                                    // The decoded packet goes into a shared field that
                                    // ReleasePacketTask reads later, so a newer packet can replace
                                    // it before that task runs.
                                    dt9969protocal = new DT9969protocal(dataintbuf);

                                    // Clearing all three buffers keeps bytes of this packet from
                                    // being matched as a header again.
                                    for (int j = 0; j < 150; j++) {
                                        databuf[j] = 0;
                                        tempintbuf[j] = 0;
                                        if (j < packetlen) {
                                            dataintbuf[j] = 0;
                                        }
                                    }
                                    // Decoding and storing run in their own task so this loop can
                                    // go back to reading; break keeps only the first header found
                                    // in the window.
                                    new ReleasePacketTask().execute();
                                    break;
                                }
                            }
                        }
                    }

                    // Paces the loop at about five reads a second. Exceptions, including a failed
                    // read, are printed and the loop retries while flag_read holds.
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }
    }

    class OnStart implements View.OnClickListener {
        public void onClick(View arg0) {
            if (flag_issocketconn) {
                btn_start.setVisibility(View.INVISIBLE);
                btn_stop.setVisibility(View.VISIBLE);
                flag_run = true;
                // Counters reset so the first rollover of each run comes after 1000 stored
                // samples.
                inssqlnum = 0;
                maxnumdata = 1;
                // Each press of start begins a new cycle, one past the highest cycle already
                // stored for this user.
                cycle = dt9969DB.getMaxCycleNum(dt9969DB.TABLEMAIN_NAME, UserName) + 1;
            }
        }
    }

    class OnStop implements View.OnClickListener {
        public void onClick(View arg0) {
            // Only clears flag_run; the cycle number stays until the next start recomputes it.
            if (flag_issocketconn) {
                btn_start.setVisibility(View.VISIBLE);
                btn_stop.setVisibility(View.INVISIBLE);
                flag_run = false;
            }
        }
    }

    /**
     * Decodes, plots and stores one packet off the UI thread, then updates the readout on the UI
     * thread.
     */
    class ReleasePacketTask extends AsyncTask<String, Integer, String> {
        /**
         * Never assigned, so every return path passes null to onPostExecute, which ignores it.
         */
        String result;

        @Override
        protected String doInBackground(String... params) {
            dt9969protocal.ReleasePacket();
            ConnectionThread.issqlThread = true;

            // Advanced before the checks below, so a dropped packet still uses up an x position.
            graph_x = graph_x + 1;

            try {
                Date curDate = new Date(System.currentTimeMillis());
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = formatter.format(curDate);

                graph_y = dt9969protocal.GetRealData();
                String fun = dt9969protocal.GetFun();

                String unit = dt9969protocal.GetUnit();

                String stall = dt9969protocal.GetChannel();

                String Overflow = dt9969protocal.GetDatavalue().trim();

                // A packet without channel text is neither plotted nor stored.
                if (stall == null || stall.equals("")) {
                    return result;
                }
                // When the function text is empty, the channel text stands in for it on the graph
                // and in the database.
                if (fun == null || fun.equals("")) {
                    fun = stall;
                }

                // Clamps the value to ±5000; for example, 12345 becomes 5000 and -8000 becomes
                // -5000.
                if (graph_y > 5000) {
                    graph_y = 5000;
                }

                if (graph_y < -5000) {
                    graph_y = -5000;
                }

                Multimeter.series.add(graph_x, graph_y, time, fun, unit, Overflow);
                sendBroadcast(intentUpdateGraph);

                // only store readings that changed
                if (!oldFun.equals(fun) || oldData != graph_y || !oldUnit.equals(unit)) {
                    // The old values move only when a row is written, so readings seen while not
                    // recording are compared with the last reading stored before recording
                    // stopped.
                    if (flag_run) {
                        inssqlnum++;
                        recordnum++;
                        // Example: with maxnumdata at 1, samples 1 to 1000 go into the current
                        // cycle. The 1001st exceeds 1000, so the cycle goes up by one and the
                        // limit becomes 2000.
                        if (inssqlnum > maxnumdata * 1000) {
                            cycle++;
                            maxnumdata++;
                            recordnum = 0;

                        }
                        // A reading shown as OL is stored as 100000, after its clamped value has
                        // already been plotted.
                        if (Overflow.equals("OL")) {
                            graph_y = 100000;
                        }

                        dt9969DB.insertSingleItem(fun, graph_y, unit, time, meterID, UserName, 1, cycle);

                        oldFun = fun;
                        oldData = graph_y;
                        oldUnit = unit;

                        dt9969DB.close();
                    }
                }
            } catch (Exception e) {
                // Any failure while decoding or storing drops the packet without a message.
                return result;
            }


            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                dt9969DB.close();

            }

            return result;
        }

        /**
         * Runs on the UI thread, once for each decoded packet.
         */
        protected void onPostExecute(String result) {
            try {
                // The first decoded packet ends the blink animation.
                flag_search = false;

                for (int i = 0; i < SEARCHIMGNUM; i++) {
                    searchimg[i].setVisibility(View.INVISIBLE);
                }

                txt_datavalue.setText(dt9969protocal.GetDatavalue());
                txt_signauto.setText(dt9969protocal.GetAutosign());
                txt_signmax.setText(dt9969protocal.GetMaxsign());
                txt_signmin.setText(dt9969protocal.GetMinsign());
                txt_signpeak.setText(dt9969protocal.GetPeaksign());
                txt_signhold.setText(dt9969protocal.GetHoldsign());
                txt_signfun.setText(dt9969protocal.GetFun());
                txt_signunit.setText(dt9969protocal.GetUnit());
                Log.e("UNIT", dt9969protocal.GetUnit());

                // Until recording starts, each packet replaces the inactive button with the start
                // button.
                if (!flag_run) {
                    btn_start.setVisibility(View.VISIBLE);
                    btn_stop.setVisibility(View.INVISIBLE);
                    btn_startno.setVisibility(View.INVISIBLE);
                    txt_record.setText("Click RUN button to record.");
                } else {
                    // inssqlnum counts rows stored in this run, across cycle rollovers.
                    txt_record.setText("Recording (" + inssqlnum + "samples)");
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Turns the Bluetooth adapter off in the background; it has no UI step.
     */
    public class StopBlueTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            btAdapt.disable();

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
