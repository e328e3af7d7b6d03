/*
 * Robolectric tests of the meter menu and the screens it leads to. Swipes and taps on the menu's
 * ViewFlipper choose a meter type and open MultimeterCloud, whose buttons open the reading,
 * history, about and help screens. Each test starts either signed in, with a user name set on
 * Splash.ul_user, or with local data chosen. The two paths differ in whether NetworkService starts
 * and in what the history list shows. The private helpers gesture and click drive the screens and
 * read back the intent each action started.
 */
package com.norribex.androidclient.MultimeterCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norribex.androidclient.entity.Singleton;
import com.norribex.androidclient.services.NetworkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    @Before
    public void setUp() {
        // The assertions read static fields such as Splash.ul_user and Metermenu.meterType, so
        // values left by one test must not reach the next.
        App.reset();
    }

    /**
     * Sends one touch sequence at height 200: down at fromX, a move to the midpoint, then up at
     * toX, 10 ms apart. When fromX equals toX the move is left out, so the sequence is a tap in
     * place. For example, gesture(a, 400, 100) is a 300-pixel leftward swipe passing x = 250.
     */
    private static void gesture(Activity a, float fromX, float toX) {
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        if (fromX != toX) {
            a.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void meterMenuFlingsTapsAndOffersItsOptions() throws Exception {
        App.splashAndLogin();
        Splash.ul_user.setUserName("ann");
        Metermenu menu = App.open(Metermenu.class, new Intent("com.norribex.androidclient.MultimeterCloud.Metermenu"));
        ViewFlipper flipper = menu.findViewById(R.id.ViewFlipper01);
        // A leftward swipe moves the flipper from its first page (child 0) to the second.
        gesture(menu, 400, 100);
        assertEquals(1, flipper.getDisplayedChild());
        // A tap on the second page while signed in starts NetworkService, opens MultimeterCloud
        // for the DT99Smeter type and sets the static meter type name.
        gesture(menu, 200, 200);
        Intent open = shadowOf(menu).getNextStartedService();
        assertEquals(NetworkService.class.getName(), open.getComponent().getClassName());
        Intent meter = shadowOf(menu).getNextStartedActivity();
        assertEquals(MultimeterCloud.class.getName(), meter.getComponent().getClassName());
        assertEquals("com.norribex.androidclient.MultimeterCloud.DT99Smeter", meter.getStringExtra("METERTYPE"));
        assertEquals("DT-99S", Metermenu.meterType);
        gesture(menu, 100, 400);
        assertEquals(0, flipper.getDisplayedChild());

        // Logging out goes back to Splash and empties the user name, which the next menu below
        // then runs with.
        shadowOf(menu).clickMenuItem(Metermenu.LOGOUT_ID);
        assertEquals(Splash.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Splash.ul_user.getUserName());

        // With the user name now empty, a tap on the first page opens the DT9969meter type.
        Metermenu local = Robolectric.buildActivity(Metermenu.class).setup().get();
        gesture(local, 200, 200);
        assertEquals("com.norribex.androidclient.MultimeterCloud.DT9969meter",
                shadowOf(local).getNextStartedActivity().getStringExtra("METERTYPE"));
        shadowOf(local).clickMenuItem(Metermenu.LOGIN_ID);
        assertEquals(Splash.class.getName(), shadowOf(local).getNextStartedActivity().getComponent().getClassName());

        Metermenu exit = Robolectric.buildActivity(Metermenu.class).setup().get();
        // Back is sent as a full down and up pair. Instead of finishing, the menu shows a dialog
        // with the UserExit text.
        exit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        exit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(exit.isFinishing());
        assertEquals(exit.getString(R.string.UserExit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(exit).clickMenuItem(Metermenu.EXIT_ID);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Use local data on the login screen, and the meter menu that Splash then opens. */
    private static Metermenu localUse() throws Exception {
        Activity[] screens = App.splashAndLogin();
        screens[1].findViewById(R.id.login_btn_local).performClick();
        App.answer(screens[0], screens[1]);
        return App.openNext(screens[0], Metermenu.class);
    }

    @Test
    public void localUseStartsNoUploadService() throws Exception {
        Metermenu menu = localUse();
        // Unlike the signed-in tap in the first test, a tap after choosing local data starts no
        // service, yet it still opens MultimeterCloud.
        gesture(menu, 200, 200);
        assertNull(shadowOf(menu).getNextStartedService());
        assertEquals(MultimeterCloud.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void localHistoriesOpenAfterLogout() throws Exception {
        // Signs in and logs out first, so local use is checked after an account has been used in
        // the same run.
        App.splashAndLogin();
        Splash.ul_user.setUserName("ann");
        Metermenu menu = Robolectric.buildActivity(Metermenu.class).setup().get();
        shadowOf(menu).clickMenuItem(Metermenu.LOGOUT_ID);
        Metermenu local = localUse();
        gesture(local, 200, 200);
        // The chart button of the first page's meter opens LoadingData, whose first history item
        // must be the local entry titled by localQSL.
        MultimeterCloud main = App.open(MultimeterCloud.class, shadowOf(local).getNextStartedActivity());
        LoadingData history = App.open(LoadingData.class, click(main, R.id.mainchartbt));
        assertEquals(main.getString(R.string.localQSL), history.listItem.get(0).get("ItemTitle"));
        // Swipes to the second page and taps it to open the DT99S main screen. Its history screen
        // fills its list later, so the test waits for exactly one item before reading it.
        gesture(local, 400, 100);
        gesture(local, 200, 200);
        MultimeterCloud main99s = App.open(MultimeterCloud.class, shadowOf(local).getNextStartedActivity());
        LogdingTD99SData history99s = App.open(LogdingTD99SData.class, click(main99s, R.id.mainchartbt));
        App.waitFor(() -> history99s.listItem.size() == 1);
        assertEquals(main.getString(R.string.localQSL), history99s.listItem.get(0).get("ItemTitle"));
    }

    @Test
    public void secondMeterOnAFreshInstallOpensItsHistory() throws Exception {
        App.splashAndLogin();
        Splash.ul_user.setUserName("ann");
        Metermenu menu = Robolectric.buildActivity(Metermenu.class).setup().get();
        // Swipes to the second meter and taps it, then swipes back and taps the first, so the
        // first meter is opened only after another meter was used.
        gesture(menu, 400, 100);
        gesture(menu, 200, 200);
        gesture(menu, 100, 400);
        gesture(menu, 200, 200); // DT9969Main does not exist yet
        assertFalse(Singleton.getInstance().isIs_SingleUpdate());
        // Started activities come out oldest first, so this drops the intent from the first tap
        // and the next call gets the one from the second tap.
        shadowOf(menu).getNextStartedActivity();
        MultimeterCloud main = App.open(MultimeterCloud.class, shadowOf(menu).getNextStartedActivity());
        LoadingData history = App.open(LoadingData.class, click(main, R.id.mainchartbt));
        assertEquals(main.getString(R.string.localQSL), history.listItem.get(0).get("ItemTitle"));
    }

    /**
     * Clicks the view with the given id and returns the next activity intent the screen started,
     * or null when the click started none.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void meterMainMenuOpensReadChartAboutAndHelp() throws Exception {
        // One bundle serves both screens: putting METERTYPE again below replaces the value before
        // the second screen is built.
        Bundle type = new Bundle();
        type.putString("METERTYPE", "com.norribex.androidclient.MultimeterCloud.DT9969meter");
        MultimeterCloud main = Robolectric.buildActivity(MultimeterCloud.class,
                new Intent().putExtras(type)).setup().get();
        // The read button's intent is resolved through the package manager, so this checks which
        // activity the manifest maps it to for this meter type.
        Intent read = click(main, R.id.mainreadbt);
        assertEquals(DT9969meter.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(read, 0).activityInfo.name);
        assertEquals(LoadingData.class.getName(), click(main, R.id.mainchartbt).getComponent().getClassName());
        assertEquals(AboutMultimeter.class.getName(), click(main, R.id.mainaboutbt).getComponent().getClassName());
        Intent help = click(main, R.id.mainhelpbt);
        // The help screen must load help.html from the app's assets, and that asset is read here
        // too to check its content.
        WebView page = App.open(MultimeterHelp.class, help).findViewById(R.id.helpwebview);
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream html = main.getAssets().open("help.html")) {
            assertTrue(new String(html.readAllBytes(), "UTF-8").contains("RUN"));
        }

        type.putString("METERTYPE", "com.norribex.androidclient.MultimeterCloud.DT99Smeter");
        MultimeterCloud main99s = Robolectric.buildActivity(MultimeterCloud.class,
                new Intent().putExtras(type)).setup().get();
        assertEquals(DT99Smeter.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(click(main99s, R.id.mainreadbt), 0).activityInfo.name);
        assertEquals(LogdingTD99SData.class.getName(),
                click(main99s, R.id.mainchartbt).getComponent().getClassName());
    }

    @Test
    public void infoScreensShowTheirTexts() {
        // The two arrays are paired by index: each screen must show the string at the same index
        // among its visible texts.
        Class<?>[] screens = { AboutMultimeter.class, DT370Info.class, DT9812Info.class, DT9939Info.class,
                DT9979Info.class, DT99sInfo.class };
        int[] texts = { R.string.Abouttxt, R.string.dt370info, R.string.dt9812info, R.string.dt9939info,
                R.string.dt9979info, R.string.dt99sinfo };
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            String shown = StartTest.visibleTexts(screen.getWindow().getDecorView());
            // The collected texts are the failure message, so a failing run shows what the screen
            // did display.
            assertTrue(shown, shown.contains(screen.getString(texts[i])));
        }
    }
}
