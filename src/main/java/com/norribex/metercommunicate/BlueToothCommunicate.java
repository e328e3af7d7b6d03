/*
 * Finds a meter over Bluetooth and opens a serial socket to it. onCreate starts BlueStateTask,
 * which waits, switches the adapter on if it is off and starts discovery, and registers a receiver
 * that adds each found device to lstDevices. BlueSearchTask then polls that list once a second for
 * a name equal to one of the metername fields and connects an RFCOMM socket, kept in the static
 * btSocket. Its result string becomes the window title and decides whether discovery is retried or
 * readtask is run. The receiver writes lstDevices on the main thread while the search task reads
 * it in the background, and the two tasks hand over through flag_bluetask and flag_searchtask.
 */
package com.norribex.metercommunicate;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BlueToothCommunicate extends Activity {

    protected BluetoothAdapter btAdapt; //蓝牙适配器
    protected static BlueStateTask bluestatetask; // 检查状态任务

    /**
     * Each entry has the form "name|address". The receiver adds it and BlueSearchTask splits it
     * back apart on the bar.
     */
    List<String> lstDevices = new ArrayList<String>(); // 用来存放搜索到的蓝牙设备名字
    static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB"; // SSP服务UUID号
    /**
     * Compared for equality with a counter that grows by 1000 per poll, so a search gives up after
     * 15 polls; a value that is not a multiple of 1000 would never match.
     */
    static final int searchtime = 15000; // 搜索一个设备的总时间

    /**
     * These two strings are what BlueSearchTask returns, and onPostExecute compares its result
     * against them to choose between retrying and reading.
     */
    public static final String failconnect = "NOTCONNECT";
    static final String successconnect = "CONNECTSUCCEED";

    protected boolean flag_bluetask = true;// 蓝牙Runtask的flag
    protected boolean flag_searchtask = true;// 搜索theTask的flag

    public static BluetoothSocket btSocket = null;

    protected boolean flag_issocketconn = false;
    protected boolean flag_reading = false;
    protected boolean flag_checkreadingtask = true;
    protected boolean flag_read = true;

    protected static ReadTask readtask;

    protected static String metername = ""; // 万用表名字
    protected static String metername1 = "";
    protected static String metername2 = "";
    protected static String metername3 = "";
    /**
     * Set to the whole "name|address" entry of the device that matched, not only its name.
     */
    public static String meterID; // 所要连接的设备的ID和名字
    protected boolean flag_create = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getDefaultAdapter returns null on hardware without Bluetooth; in that case no state task
        // is started, and no discovery is begun.
        btAdapt = BluetoothAdapter.getDefaultAdapter();

        if (btAdapt != null) {
            bluestatetask = new BlueStateTask();
            bluestatetask.execute();
        }

        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_FOUND);
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // The receiver is registered for four actions, but onReceive only acts on ACTION_FOUND.
        registerReceiver(searchDevices, intent);
    }


    protected BroadcastReceiver searchDevices = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strid; // 蓝牙设备的id和名字
            BluetoothDevice device; // 创建一个BluetoothDevice对象
            String action = intent.getAction(); // 得到action
            Bundle b = intent.getExtras();
            Object[] lstName = b.keySet().toArray();

            // 遍历收到的消息的所有键
            for (int i = 0; i < lstName.length; i++) {
                String keyName = lstName[i].toString();
            }

            if (BluetoothDevice.ACTION_FOUND.equals(action)) { // 搜索到设备

                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); // 从intent中获取设备

                // 这里using *|* 来区分字符串中的分隔符
                strid = device.getName() + "|" + device.getAddress(); // 得到设备的id和地址

                // indexOf compares whole strings, so a device reported several times during one
                // discovery is stored once.
                if (lstDevices.indexOf(strid) == -1) // 防止重复添加
                {
                    lstDevices.add(strid); // 获取设备名字和mac地址，添加到设备列表中
                }
            }
        }
    };

    public class BlueStateTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {

            String result = "";
            boolean flag_init = true;
            flag_bluetask = true;

            // The 3000 ms sleep runs only while flag_init is true. Once the adapter has been
            // enabled, later passes recheck its state at once until it reports STATE_ON.
            while (flag_bluetask) {
                if (flag_init) // 第一次进入循环等待3000ms
                {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!flag_bluetask) // 每次被调用都查看flag一下
                    break;

                // enable is called only on the first pass that finds the adapter off. If the
                // adapter is already turning on, flag_init stays true and each pass sleeps again.
                if (btAdapt.getState() == BluetoothAdapter.STATE_OFF && flag_init == true) {
                    btAdapt.enable();
                    flag_init = false;
                }

                // Clearing the flag ends this loop after discovery starts, and the search task
                // then reads the entries that the receiver adds.
                if (btAdapt.getState() == BluetoothAdapter.STATE_ON) {
                    flag_bluetask = false;
                    btAdapt.getAddress();
                    btAdapt.startDiscovery();
                    BlueSearchTask task = new BlueSearchTask();
                    task.execute();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    public class BlueSearchTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            int tempsearchtime = 0;
            flag_searchtask = true;
            String strID = "";
            String str = "";
            UUID uuid;
            BluetoothDevice btDev;

            while (flag_searchtask) {
                for (int i = 0; i < lstDevices.size(); i++) {
                    str = lstDevices.get(i);
                    // split takes a regex, where a bare bar means alternation, so it is escaped.
                    // An entry "M|addr" gives split[0] = "M" and split[1] = "addr".
                    String[] split = str.split("\\|");
                    strID = split[0];

                    if (strID.equals(metername) == true
                            || strID.equals(metername1) == true
                            || strID.equals(metername2) == true
                            || strID.equals(metername3) == true) {
                        meterID = lstDevices.get(i);
                        flag_searchtask = false;
                        // Discovery is cancelled before connecting, since an ongoing scan slows
                        // down an RFCOMM connection.
                        btAdapt.cancelDiscovery();
                        uuid = UUID.fromString(SPP_UUID);
                        btDev = btAdapt.getRemoteDevice(split[1]);

                        try {
                            // The socket is found through an SDP lookup of the uuid. connect
                            // blocks until it succeeds or throws IOException.
                            btSocket = btDev.createRfcommSocketToServiceRecord(uuid);
                            btSocket.connect(); // 连接

                            result = successconnect;
                            flag_issocketconn = true;
                        } catch (IOException e) {
                            // 如果连接失败，result值为failconnect
                            e.printStackTrace();
                            // On failure the socket is closed and the thread sleeps 2 s, which
                            // delays the retry that onPostExecute starts.
                            result = failconnect;
                            try {
                                if (btSocket != null)
                                    btSocket.close();
                                flag_issocketconn = false;
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e1) {
                                e.printStackTrace();
                            }
                        }
                        // Returns on the first matching entry whether or not the connect worked,
                        // so later matching entries are not tried in this pass.
                        return result;
                    }
                }

                try {
                    Thread.sleep(1000);
                    // The counter advances only when the sleep is not interrupted.
                    tempsearchtime += 1000;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (tempsearchtime == searchtime) {
                    flag_searchtask = false;
                    result = failconnect;
                    return result;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, which is why the title can be set here.
            setTitle(result);

            // A failure restarts the state task if the adapter is off, or restarts discovery and
            // the search if it is on. Other adapter states start nothing. lstDevices is not
            // cleared, so old entries are scanned again.
            if (result.equals(failconnect)) {
                if (null != btAdapt) {
                    if (btAdapt.getState() == BluetoothAdapter.STATE_OFF) {
                        btAdapt.enable();

                        BlueStateTask task = new BlueStateTask();
                        task.execute();
                    } else if (btAdapt.getState() == BluetoothAdapter.STATE_ON) {
                        btAdapt.getAddress();
                        btAdapt.startDiscovery();
                        BlueSearchTask task = new BlueSearchTask();
                        task.execute();
                    }
                }
            }

            if (result.equals(successconnect)) {
                readtask.execute();
            }
        }
    }

    public class ReadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {

            return "";
        }
    }
}
