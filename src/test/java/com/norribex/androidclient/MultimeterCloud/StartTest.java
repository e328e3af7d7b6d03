/*
 * start() builds the launcher's activity, polls it for the intent it starts, and builds a second
 * activity from that intent. visibleTexts walks that screen's view tree to collect what a user
 * would read. The test times the whole run, because the next screen may appear only after the
 * splash delay.
 */
package com.norribex.androidclient.MultimeterCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the manifest's launcher opens Splash, and once the splash time has passed LoginDlg
 * opens. It prints the screen reached and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launches the manifest's launcher activity and returns the screen it opens after the splash. */
    static Activity start() throws Exception {
        // The launcher intent comes from the manifest, so the test follows whatever activity the
        // manifest names rather than a fixed class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        App.reset();
        Metermenu.flag_first = true; // as in a new process
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        Intent next = null;
        // Polls every 100 ms at most 100 times, waiting about ten seconds for the splash to start
        // another activity. If none starts, next stays null and the test fails when reading its
        // component below.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        return Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /**
     * Collects the text of every visible TextView under view, depth first, one per line. A
     * TextView with empty text gives its hint instead. A view that is not VISIBLE is skipped
     * together with all its children.
     */
    static String visibleTexts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                TextView t = (TextView) view;
                texts.append(t.getText().length() > 0 ? t.getText() : t.getHint()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts.toString();
    }

    @Test
    public void launcherShowsSplashThenLogin() throws Exception {
        // Port 0 lets the system choose a free port, and url() reports the port chosen.
        cloudstandin.CloudStandIn cloud = new cloudstandin.CloudStandIn(0);
        System.out.println("Cloud stand-in at " + cloud.url()
                + " (long-press the login face image to enter it)");
        long begin = System.currentTimeMillis();
        Activity screen = start();
        cloud.stop();
        String texts = visibleTexts(screen.getWindow().getDecorView());
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + "\n" + texts);
        assertEquals(LoginDlg.class, screen.getClass());
        // The splash must hold for at least three seconds before the login screen appears.
        assertTrue(System.currentTimeMillis() - begin >= 3000);
        assertTrue(texts.contains("Use local data"));
    }
}
