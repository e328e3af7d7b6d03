/*
 * A test helper shared by AccountsTest and CloudTest that plays both the user and the Android
 * system under Robolectric. reset clears the app's static state. cloud and cloudWithAnn point
 * LoginDlg.networkUrl at a CloudStandIn server. The screen helpers open activities from the
 * intents the app starts, so each test follows the app's own navigation. Most helpers end in
 * waitFor, which runs the main looper between checks so that results the app posts there are seen.
 */
package com.norribex.androidclient.MultimeterCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import cloudstandin.CloudStandIn;

import com.norribex.androidclient.Impl.MultiMeterImpl;
import com.norribex.androidclient.Impl.UserManagerImpl;
import com.norribex.androidclient.entity.UserRegister;
import com.norribex.database.sqlite.COMDBHelper;
import com.norribex.androidclient.Impl.PublicUploadImpl;
import com.norribex.androidclient.entity.Singleton;
import com.norribex.metercommunicate.BlueToothCommunicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/** Drives the app's screens the way a user and the Android system would. */
final class App {

    /** Runs the main looper until the condition holds (at most 20 s of real time). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of idle plus a 50 ms sleep give the 20 s limit. The condition is checked
        // after each idle, so results posted to the looper are already handled.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.interrupted(); // some of the app's handlers interrupt the main thread
            // The flag is cleared first; otherwise Thread.sleep would throw InterruptedException
            // at once and end the wait.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Opens the activity for an intent the app started. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next activity that this one starts. */
    static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Each round takes the next started intent, so an activity started before this call is
        // found too. The one-element array lets the lambda hand the intent out.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T openNext(Activity from, Class<T> type) throws InterruptedException {
        return open(type, nextStarted(from));
    }

    static void touch(View view) {
        // Sends a DOWN and then an UP at the same point, so views that react to the touch stream
        // rather than to performClick see a complete tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The DT-99S history list, opened as the app does, once its loader has filled the rows. */
    static LogdingTD99SData dt99sHistory() throws InterruptedException {
        // The loader's progress dialog closing is the sign that the rows are in listItem.
        LogdingTD99SData screen = Robolectric.buildActivity(LogdingTD99SData.class).setup().get();
        waitFor(() -> !screen.pDialog.isShowing());
        return screen;
    }

    /** Splash without its wait (as after a logout), and the login screen it opens. */
    static Activity[] splashAndLogin() throws InterruptedException {
        Metermenu.flag_first = false;
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The login screen is built from the intent Splash started, so its result can later be
        // handed back through answer.
        return new Activity[] { splash, openNext(splash, LoginDlg.class) };
    }

    /** Hands the login screen's result back to Splash, as the system does. */
    static void answer(Activity splash, Activity login) {
        ShadowActivity shadow = shadowOf(login);
        // Fails the test if the login screen finished without setting a result intent.
        assertNotNull(shadow.getResultIntent());
        // The request intent names LoginDlg so that Splash can match the result to its request.
        shadowOf(splash).receiveResult(new Intent(splash, LoginDlg.class), shadow.getResultCode(),
                shadow.getResultIntent());
    }

    /** A fresh cloud stand-in, which the app reaches through its server address setting. */
    static CloudStandIn cloud() throws Exception {
        CloudStandIn cloud = new CloudStandIn(0);
        // App requests read LoginDlg.networkUrl, so setting it here sends them to this server.
        LoginDlg.networkUrl = cloud.url();
        return cloud;
    }

    /**
     * What Android does when it starts an app that targets 12 or lower: AsyncTasks share a thread
     * pool instead of running one after another. Robolectric leaves that out.
     */
    static void host() {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // AccountsTest swaps the executor to hold a task back, then calls this again to
            // restore the pool.
            AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Plays a meter: the phone's Bluetooth is off until the app enables it, discovery finds a
     * device with this name, and the returned stream feeds the RFCOMM socket the app opened.
     */
    static OutputStream meter(Activity screen, String name) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        // The app must have enabled Bluetooth and started discovery before the found broadcast is
        // sent, or the broadcast would go unheard.
        waitFor(adapter::isDiscovering);
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // The app opens its socket once it learns of the device; bytes written to the returned
        // feeder are what the app reads from that socket.
        waitFor(() -> BlueToothCommunicate.btSocket != null);
        return shadowOf(BlueToothCommunicate.btSocket).getInputStreamFeeder();
    }

    /** The meter screen's Back, which stops its Bluetooth tasks. */
    static void back(Activity screen) {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The number that a "select count(*)" query answers. */
    static int count(COMDBHelper db, String sql) {
        // The result of moveToFirst is not checked, so the query must return a row; a count query
        // always returns one.
        Cursor c = db.selectDB(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** The cloud stand-in with the account ann / secret1 registered through the app's own call. */
    static CloudStandIn cloudWithAnn() throws Exception {
        CloudStandIn cloud = cloud();
        UserRegister ann = new UserRegister();
        ann.setUserName("ann");
        ann.setPassword("secret1");
        ann.setEmail("ann@example.org");
        // Registering through the app's own UserManagerImpl call also exercises that call; setup
        // expects it to return 1.
        assertEquals(1, new UserManagerImpl().userRegister("PLD_USER_0130", ann));
        return cloud;
    }

    static void reset() {
        // Bluetooth starts off so that meter tests can watch the app enable it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        BlueToothCommunicate.btSocket = null;
        ReadTimeCurver.isloading = false;
        // the upload and update state of a new process
        Singleton.getInstance().setIs_SingleUpdate(false);
        Singleton.getInstance().setSingBool(false);
        PublicUploadImpl.mapDatas.clear();
        MultiMeterImpl.returnBoolean = false;
        MultiMeterImpl.returnNum = 0;
        DT99Smeter.firstOSC = true;
        // Restores the shared executor in case an earlier test replaced it.
        host();
        // A new UserLogin has an empty name and password, which the tests read as meaning that
        // nobody is logged in.
        Splash.ul_user = new com.norribex.androidclient.entity.UserLogin();
        LoginDlg.networkUrl = "";
        Metermenu.meterType = "";
    }
}
