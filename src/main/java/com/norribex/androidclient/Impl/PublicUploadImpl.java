/*
 * Splits multimeter readings into packages of UPLOADNUM records, or wraps one waveform as a single
 * package, and queues each in the static mapDatas under "key" plus a counter, with its database
 * helper in mapHelpers under the same key. Both addMeterMapValue methods then call
 * multiUploadDatas, which starts a fixed pool of workers. Each worker claims one queued package at
 * a time under the Singleton lock and sends it through MultiMeterImpl or WaveFormImpl. On success
 * it broadcasts ACTION_UPLOAD, clears the row's upload flag with SQL and removes the package. A
 * package moves from NOUPLOAD to UPLOADING, then to UPLOADSUCCESS or UPLOADFAIL.
 */
package com.norribex.androidclient.Impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norribex.androidclient.Interface.MultiMeterInterface;
import com.norribex.androidclient.Interface.PublicUploadInterface;
import com.norribex.androidclient.Interface.WaveFormInterface;
import com.norribex.androidclient.MultimeterCloud.Splash;
import com.norribex.androidclient.entity.Metermap;
import com.norribex.androidclient.entity.Singleton;
import com.norribex.androidclient.entity.UpMultimeterDatas;
import com.norribex.androidclient.entity.WaveInfo;
import com.norribex.androidclient.entity.WaveInfoData;
import com.norribex.database.sqlite.COMDBHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传类
 */
public class PublicUploadImpl implements PublicUploadInterface {

    private static final int RETURNPARAMS = 1000;

    /**
     * Used only to send the ACTION_UPLOAD broadcast after each successful package.
     */
    Context context;

    //广播
    public static final String ACTION_UPLOAD = "com.norribex.androidclient.upload";

    /**
     * Keys of the string extras on the success broadcast; together with BROAD_FLAG, BROAD_STATE
     * and BROAD_MAPID they carry the package's flag, state, map ID, package count and row number.
     */
    public static String BROAD_PACKAGESIZE = "BROAD_PACKAGESIZE";
    public static String BROAD_ROWNUM = "BROAD_ROWNUM";

    /**
     * Return value of upWaveFormDatas or upMultimeterDatas that counts as success; any other value
     * marks the package UPLOADFAIL.
     */
    public static final int UpdateFlag = 1;


    /**
     * 每500条数据上传一次
     */
    public static int UPLOADNUM = 500;

    /**
     * 上传次数的，循环次数
     */
    public static int upCycle = 0;

    /**
     * Upload states of a Metermap. Workers claim only entries still in NOUPLOAD or UPLOADFAIL, so
     * a failed package is picked up again.
     */
    public static String NOUPLOAD = "noUpload";

    public static String UPLOADSUCCESS = "uploadSuccess";

    public static String UPLOADFAIL = "uploadFail";

    public static String UPLOADING = "uploading";

    /**
     * Static queue shared by every instance and worker; an entry leaves it only after a successful
     * upload.
     */
    public static Map<String, Metermap> mapDatas = new ConcurrentHashMap<String, Metermap>();
    // The helper that each entry of mapDatas was queued with, under the same key.
    public static Map<String, COMDBHelper> mapHelpers = new ConcurrentHashMap<String, COMDBHelper>();
    //线程池的大小
    public static int POOL_SIZE = 3;
    /**
     * Shared lock for claiming entries; its singBool flag is true while a worker scans mapDatas,
     * and it also holds the most recent executor.
     */
    public static Singleton singLeton = Singleton.getInstance();

    /**
     * Loop condition of every worker, set true again as each worker starts, so a worker leaves its
     * loop only by finding mapDatas empty or through an exception.
     */
    public static boolean isFalse = true;

    /**
     * Flags that pick the upload path and the SQL run after success: only PLD_OSCILLOMETER_0232 is
     * sent as a waveform, every other flag as multimeter data.
     */
    public static final String PLD_MultiMETER_0232 = "PLD_MultiMETER_0232";

    public static final String PLD_MultiMETER_0231 = "PLD_MultiMETER_0231";

    public static final String PLD_OSCILLOMETER_0232 = "PLD_OSCILLOMETER_0232";

    public static final String PLD_OSCILLOMETER_0231 = "PLD_OSCILLOMETER_0231";

    public static final String PLD_OSCILLOMETER_0230 = "PLD_OSCILLOMETER_0230";

    public static int cpuNums = Runtime.getRuntime().availableProcessors();

    public static final String SER_KEY = "com.tutor.objecttran.ser";

    /**
     * Cleared by the first multiUploadDatas call; after that, each call first waits 500 ms.
     */
    public static boolean is_mulit = true;

    public static String BROAD_FLAG = "BROAD_FLAG";
    public static String BROAD_STATE = "BROAD_STATE";
    public static String BROAD_MAPID = "BROAD_MAPID";
    public static String BROAD_SUCCESS = "Success";

    public static String PACKAGESIZE = "packageSize";

    public static String MAPID = "MapID";

    /**
     * Counter behind the map keys; it only grows, so each queued package gets a new key such as
     * "key7".
     */
    public static int keyNum = 0;

    public PublicUploadImpl(Context context) {
        this.context = context;
    }

    /**
     * 分包的方法，添加一项数据
     * @param flag 操作的标识
     * @param multiList 多用表的数据
     */
    @Override
    public void addMeterMapValue(String flag, List<UpMultimeterDatas> multiList, COMDBHelper dbHelper, int rowNum) {
        try {
            if (multiList.size() != 0) {
                Log.e(rowNum + ":" + "调用了分包方法+++++++++++++++++++++++", "调用了分包方法");
                // Split example: 1203 records with UPLOADNUM 500 give yushu 203 and upCycle 3, so
                // the packages cover indexes 0-499, 500-999 and 1000-1202; 1000 records give yushu
                // 0 and upCycle 2. upCycle is static, so each call overwrites it.
                int yushu = multiList.size() % UPLOADNUM;
                if (yushu > 0) {
                    upCycle = (multiList.size() / UPLOADNUM) + 1;
                } else {
                    upCycle = multiList.size() / UPLOADNUM;
                }

                for (int j = 0; j < upCycle; j++) {
                    int connNUM = UPLOADNUM * j;
                    int currentCycle = connNUM + UPLOADNUM;
                    List<UpMultimeterDatas> multiListData = new ArrayList<UpMultimeterDatas>();
                    String strKeys = "";
                    // Only the last package of a list with a remainder is short: currentCycle
                    // becomes connNUM + yushu, e.g. 1000 + 203.
                    if (j == upCycle - 1 && yushu > 0) {
                        currentCycle = connNUM + yushu;
                    }
                    for (int i = connNUM; i < currentCycle; i++) {
                        multiListData.add(multiList.get(i));
                        // Keys are joined with commas and no trailing comma, then wrapped in
                        // parentheses as inKeys, e.g. "(11,12,13)", which becomes the IN list of
                        // the update SQL after upload.
                        strKeys += multiList.get(i).getMeterKey();
                        if (i < currentCycle - 1) {
                            strKeys += ",";
                        }
                    }

                    String inKeys = "(" + strKeys + ")";
                    Metermap meterMap = new Metermap();
                    meterMap.setFlag(flag);
                    meterMap.setInKeys(inKeys);
                    meterMap.setListMultiMeter(multiListData);
                    meterMap.setUploadFlag(NOUPLOAD);
                    // Every package from one call carries rowNum as both map ID and row number,
                    // with the package total, so all of its broadcasts share those values.
                    meterMap.setMapID(rowNum);
                    meterMap.setPackageCount(upCycle);
                    meterMap.setRowNum(rowNum);
                    keyNum ++;
                    mapDatas.put("key" + keyNum, meterMap);
                    // Stored under the same key so the worker that uploads this package runs its
                    // SQL through this helper.
                    mapHelpers.put("key" + keyNum, dbHelper);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the list is empty or splitting threw, so a pool is still started for
        // whatever is already queued.
        multiUploadDatas(dbHelper);
    }

    /**
     * 分包的方法，添加一项数据
     * @param flag 操作的标识
     * @param waveInfo 波形文件
     * @param waveInfoDatas 波形的点数
     */
    @Override
    public void addMeterMapValue(String flag, WaveInfo waveInfo, List<WaveInfoData> waveInfoDatas, COMDBHelper dbHelper, int rowNum) {
        // A null waveInfo queues nothing and starts no upload; otherwise the whole waveform
        // becomes one package with packageCount 1.
        if (waveInfo != null) {
            Log.e("调用了分包方法+++++++++++++++++++++++", "调用了分包方法");
            Metermap meterMap = new Metermap();
            meterMap.setFlag(flag);
            meterMap.setListWaveInfoData(waveInfoDatas);
            meterMap.setWaveInfo(waveInfo);
            meterMap.setMapID(rowNum);
            meterMap.setPackageCount(1);
            meterMap.setUploadFlag(NOUPLOAD);
            meterMap.setRowNum(rowNum);
            keyNum++;
            mapDatas.put("key" + keyNum, meterMap);
            mapHelpers.put("key" + keyNum, dbHelper);
            multiUploadDatas(dbHelper);
        }
    }

    /**
     * 上传的方法
     */
    @Override
    public void multiUploadDatas(final COMDBHelper dbHelper) {
        // Waits while holding this instance's lock, and only when an earlier call has already
        // cleared is_mulit.
        synchronized (this) {
            if (!is_mulit) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        is_mulit = false;
        int cpuNums= Runtime.getRuntime().availableProcessors();
        // Pool size scales with the CPU count; POOL_SIZE 3 on a 4-core device gives 12 workers
        // running the same loop. Each call stores a new pool in the singleton, and shuts it down
        // once its workers are queued, so its threads end with them.
        ExecutorService exec = Executors.newFixedThreadPool(POOL_SIZE * cpuNums);
        singLeton.setExec(exec);
        // The caller is blocked about one second per task: with 12 workers the method returns
        // after roughly 12 seconds.
        for (int i = 0; i < POOL_SIZE * cpuNums; i++) {
            exec.execute(createTask(i));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        exec.shutdown();
    }

    /**
     * 创建线程
     * @param taskID 任务编号
     */
    private Runnable createTask(final int taskID) {
        return new Runnable() {
            public void run() {
                try {
                    // Each worker builds its own service objects, then repeats: claim one entry,
                    // upload it, record the result, sleep 300 ms.
                    MultiMeterInterface multiMeterInterface = new MultiMeterImpl();
                    WaveFormInterface waveformInterface = new WaveFormImpl();

                    isFalse = true;
                    do {
                        Log.e("mapDatas长度", mapDatas.size() + "");
                        int FlagNum = 888888;
                        String flagUpload=null;
                        // Every worker locks the one Singleton, so only one scans and claims at a
                        // time. The singleton's flag is what marks the map as being scanned.
                        synchronized (singLeton) {
                            //下面的都是对线程加锁
                            if (singLeton.isSingBool()) {
                                Log.e("wait", "wait");
                                // Releases the lock until a scanning worker calls notifyAll; the
                                // flag is then checked again, and if another scan has started
                                // meanwhile this pass claims nothing.
                                singLeton.wait();
                                Log.e("123456", "111111111");
                            }
                            if (!singLeton.isSingBool()) {
                                singLeton.setSingBool(true);
                                // An empty map ends this worker; the flag is cleared and waiters
                                // are notified first so they are not left blocked.
                                if (mapDatas.isEmpty()) {
                                    singLeton.setSingBool(false);
                                    singLeton.notifyAll();
                                    return;
                                }
                                Iterator<String> it = mapDatas.keySet().iterator();
                                while (it.hasNext()) {
                                    String itKey = it.next();
                                    String uploadFlag = mapDatas.get(itKey).getUploadFlag();
                                    // Claims the first entry in NOUPLOAD or UPLOADFAIL state;
                                    // marking it UPLOADING while still holding the lock keeps
                                    // other workers from sending it twice.
                                    if (!(uploadFlag.equals(UPLOADING) || uploadFlag.equals(UPLOADSUCCESS))) {
                                        flagUpload = itKey;
                                        mapDatas.get(flagUpload).setUploadFlag(UPLOADING);
                                        break;
                                    }
                                }
                                singLeton.setSingBool(false);
                                singLeton.notifyAll();
                            }
                        }
                        // No claim means every entry is uploading or done; the worker sleeps and
                        // scans again.
                        if (flagUpload != null && !flagUpload.equals("")) {
                            int num;
                            if (mapDatas.get(flagUpload).getFlag().equals(PLD_OSCILLOMETER_0232)) {
                                num = waveformInterface.upWaveFormDatas(mapDatas.get(flagUpload).getFlag(), mapDatas.get(flagUpload).getListWaveInfoData(), mapDatas.get(flagUpload).getWaveInfo());
                            } else {
                                num = multiMeterInterface.upMultimeterDatas(mapDatas.get(flagUpload).getFlag(), mapDatas.get(flagUpload).getListMultiMeter());
                                Log.e(mapDatas.get(flagUpload).getMapID() + "返回值是：", num + "");
                            }
                            // Any value other than UpdateFlag, including the 0 a service returns
                            // after catching an exception, marks the package UPLOADFAIL.
                            if (num != UpdateFlag) {
                                mapDatas.get(flagUpload).setUploadFlag(UPLOADFAIL);
                            }
                            if (num == UpdateFlag) {
                                mapDatas.get(flagUpload).setUploadFlag(UPLOADSUCCESS);
                                //上传成功后发送广播，内容有：分包的标识、状态、分包编号、分包数量和行号，
                                // 然后更新数据库中的上传标记
                                String sFlag = mapDatas.get(flagUpload).getFlag();
                                // The entry is marked through the helper it was queued with.
                                COMDBHelper dtDBHelper = mapHelpers.get(flagUpload);
                                Log.e("flagNum", FlagNum + "");
                                Intent intent = new Intent();
                                intent.setAction(ACTION_UPLOAD);
                                intent.putExtra(BROAD_FLAG, mapDatas.get(flagUpload).getFlag());
                                intent.putExtra(BROAD_STATE, BROAD_SUCCESS);
                                intent.putExtra(BROAD_MAPID, mapDatas.get(flagUpload).getMapID() + "");
                                intent.putExtra(BROAD_PACKAGESIZE, mapDatas.get(flagUpload).getPackageCount() + "");
                                intent.putExtra(BROAD_ROWNUM, mapDatas.get(flagUpload).getRowNum() + "");
                                // All extras are strings; numeric fields are turned into text with
                                // + "".
                                context.sendBroadcast(intent);

                                try {
                                    // Clears this thread's interrupted status, so a pending
                                    // interrupt does not make the sleep at the end of the loop
                                    // throw and end the worker.
                                    Thread.interrupted();
                                } catch (Exception ie) {
                                    ie.printStackTrace();
                                }

                                if (sFlag.equals(PLD_OSCILLOMETER_0230) || sFlag.equals(PLD_OSCILLOMETER_0231) || sFlag.equals(PLD_OSCILLOMETER_0232)) {
                                    // Oscilloscope packages reset flag to 0 for the waveform's
                                    // GroupNum and store the logged-in user name, with single
                                    // quotes doubled for the SQL literal; the helper is closed
                                    // afterwards.
                                    String sql = "update " + dtDBHelper.Oscilloscope_MAINTABLEMAIN_NAME + " set UserName = '" + String.valueOf(Splash.ul_user.getUserName()).replace("'", "''") + "',flag=0 where GroupNum = " + mapDatas.get(flagUpload).getWaveInfo().getGroupNum();
                                    dtDBHelper.updateFlag(sql);
                                    dtDBHelper.close();
                                }
                                if (sFlag.equals(PLD_MultiMETER_0232)) {
                                    // The IN list is the package's inKeys, so only this package's
                                    // rows are marked and given the user name.
                                    String sql = "update " + dtDBHelper.TABLEMAIN_NAME + " set UserName = '" + String.valueOf(Splash.ul_user.getUserName()).replace("'", "''") + "',FlagUpdate =0 where meterKey in " + mapDatas.get(flagUpload).getInKeys();
                                    Log.e("sql====", sql);
                                    dtDBHelper.updateFlag(sql);
                                    dtDBHelper.close();
                                }
                                if (sFlag.equals(PLD_MultiMETER_0231)) {
                                    // Same marking by inKeys, but UserName is left unchanged.
                                    String sql = "update " + dtDBHelper.TABLEMAIN_NAME + " set FlagUpdate=0 where meterKey in " + mapDatas.get(flagUpload).getInKeys();
                                    dtDBHelper.updateFlag(sql);
                                    dtDBHelper.close();
                                }
                                // Only successful packages leave the map. Failed ones stay and are
                                // claimed again on a later pass.
                                // Removed under the scan's lock, so no scan sees the map change.
                                synchronized (singLeton) {
                                    mapDatas.remove(flagUpload);
                                    mapHelpers.remove(flagUpload);
                                }
                            }
                        }
                        Thread.sleep(300);
                    } while (isFalse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }
}
