package com.norribex.androidclient.MultimeterCloud;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import cloudstandin.CloudStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/** Drives the app's screens the way a user and the Android system would. */
final class App {

    /** Runs the main looper until the condition holds (at most 20 s of real time). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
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
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T openNext(Activity from, Class<T> type) throws InterruptedException {
        return open(type, nextStarted(from));
    }

    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Splash without its wait (as after a logout), and the login screen it opens. */
    static Activity[] splashAndLogin() throws InterruptedException {
        Metermenu.flag_first = false;
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        return new Activity[] { splash, openNext(splash, LoginDlg.class) };
    }

    /** Hands the login screen's result back to Splash, as the system does. */
    static void answer(Activity splash, Activity login) {
        ShadowActivity shadow = shadowOf(login);
        assertNotNull(shadow.getResultIntent());
        shadowOf(splash).receiveResult(new Intent(splash, LoginDlg.class), shadow.getResultCode(),
                shadow.getResultIntent());
    }

    /** A fresh cloud stand-in, which the app reaches through its server address setting. */
    static CloudStandIn cloud() throws Exception {
        CloudStandIn cloud = new CloudStandIn(0);
        LoginDlg.networkUrl = cloud.url();
        return cloud;
    }

    static void reset() {
        Splash.ul_user.setUserName(null);
        Splash.ul_user.setPassword(null);
        LoginDlg.networkUrl = "";
        Metermenu.meterType = "";
    }
}
