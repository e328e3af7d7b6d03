/*
 * Robolectric tests of the account screens, run against a CloudStandIn server that already holds
 * one registered account. Each test drives Splash and LoginDlg through App and checks what a user
 * would see: the next started screen, toasts, dialog messages and the static holder
 * Splash.ul_user. Where a result must be confirmed on the server, the test calls UserManagerImpl
 * directly, so a screen passes only if its request really reached the server.
 */
package com.norribex.androidclient.MultimeterCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.EditText;

import cloudstandin.CloudStandIn;

import com.norribex.androidclient.Impl.UserManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private CloudStandIn cloud;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // reset must run before cloudWithAnn, because reset empties LoginDlg.networkUrl and
        // cloudWithAnn then sets it.
        App.reset();
        app = RuntimeEnvironment.getApplication();
        cloud = App.cloudWithAnn();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private static void fill(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_edit_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_edit_pwd)).setText(password);
    }

    @Test
    public void serverAddressDialogSetsTheAddressEveryRequestUses() throws Exception {
        // The address starts empty, so only the dialog can supply it.
        LoginDlg.networkUrl = "";
        Activity login = App.splashAndLogin()[1];
        // A long click on the face image opens the server address dialog.
        login.findViewById(R.id.faceImg).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText_url)).setText(cloud.url());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> cloud.url().equals(LoginDlg.networkUrl));
        // This login uses no screen, so it succeeds only if the dialog stored the server's address
        // in LoginDlg.networkUrl.
        assertEquals(1, new UserManagerImpl().userLogin("PLD_USER_0100", "ann", "secret1"));
    }

    @Test
    public void rightPasswordOpensMeterMenuWithNotificationAndRemembers() throws Exception {
        Activity[] screens = App.splashAndLogin();
        fill(screens[1], "ann", "secret1");
        ((CheckBox) screens[1].findViewById(R.id.login_cb_savepwd)).setChecked(true);
        screens[1].findViewById(R.id.login_btn_login).performClick();
        // The login screen returns a result to Splash, and Splash decides which screen opens next.
        App.answer(screens[0], screens[1]);
        Intent next = App.nextStarted(screens[0]);
        assertEquals("com.norribex.androidclient.MultimeterCloud.Metermenu", next.getAction());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
        // Splash finishes itself after it starts the meter menu.
        assertTrue(screens[0].isFinishing());

        // A second pass through Splash shows the saved name and password in the fields.
        Activity again = App.splashAndLogin()[1];
        assertEquals("ann", ((EditText) again.findViewById(R.id.login_edit_account)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.login_edit_pwd)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsLoginfailAndTheLoginScreenAgain() throws Exception {
        Activity[] screens = App.splashAndLogin();
        fill(screens[1], "ann", "wrong12");
        screens[1].findViewById(R.id.login_btn_login).performClick();
        App.answer(screens[0], screens[1]);
        Intent next = App.nextStarted(screens[0]);
        // After a wrong password, Splash starts the login screen again instead of the menu, and
        // the holder's name stays empty.
        assertEquals(LoginDlg.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.loginfail), ShadowToast.getTextOfLatestToast());
        assertEquals("", Splash.ul_user.getUserName());
    }

    @Test
    public void emptyAccountOrPasswordOnlyToasts() throws Exception {
        Activity login = App.splashAndLogin()[1];
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals(app.getString(R.string.useracnull), ShadowToast.getTextOfLatestToast());
        fill(login, "ann", "");
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals(app.getString(R.string.userpswnull), ShadowToast.getTextOfLatestToast());
        // Neither empty case finishes the screen or sets a result, so Splash is never asked to
        // move on.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getResultIntent());
    }

    @Test
    public void localDataOpensMeterMenuWithoutLogin() throws Exception {
        Activity[] screens = App.splashAndLogin();
        screens[1].findViewById(R.id.login_btn_local).performClick();
        App.answer(screens[0], screens[1]);
        assertEquals("com.norribex.androidclient.MultimeterCloud.Metermenu",
                App.nextStarted(screens[0]).getAction());
        // Local mode leaves a static flag set and the user name empty, since no login request was
        // made.
        assertTrue(Splash.flag_islocal);
        assertEquals("", Splash.ul_user.getUserName());
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void registerChecksTheFormAndTheNameThenEnrolls() throws Exception {
        Activity login = App.splashAndLogin()[1];
        login.findViewById(R.id.login_btn_enroll).performClick();
        NewUser form = App.openNext(login, NewUser.class);
        EditText account = form.findViewById(R.id.newuser_edit_account);
        EditText password = form.findViewById(R.id.newuser_edit_pwd);
        EditText confirm = form.findViewById(R.id.newuser_edit_confpwd);
        EditText email = form.findViewById(R.id.newuser_edit_email);
        // Each row pairs with the same row of inputs. Both blank gives useracnull, a name alone
        // gives userpswnull, a 5-character password gives userpswLess, a mismatched confirmation
        // gives userconfpswerror, a missing e-mail gives useremailnull, and an address ending in @
        // gives useremailFalse. Each input clears only the check before it, so the rows must stay
        // in this order.
        int[][] checks = { { R.string.useracnull }, { R.string.userpswnull }, { R.string.userpswLess },
                { R.string.userconfpswerror }, { R.string.useremailnull }, { R.string.useremailFalse } };
        String[][] inputs = { { "", "", "", "" }, { "bob", "", "", "" }, { "bob", "12345", "", "" },
                { "bob", "123456", "123457", "" }, { "bob", "123456", "123456", "" },
                { "bob", "123456", "123456", "bob@" } };
        for (int i = 0; i < checks.length; i++) {
            account.setText(inputs[i][0]);
            password.setText(inputs[i][1]);
            confirm.setText(inputs[i][2]);
            email.setText(inputs[i][3]);
            form.findViewById(R.id.newuser_btn_ok).performClick();
            assertEquals(form.getString(checks[i][0]), dialogMessage());
        }
        // A well-formed e-mail stays set for the rest of the test, so only the account name
        // changes below.
        email.setText("bob@example.org");

        account.setText("ann");
        // Moving focus from the account field to the password field makes the form ask the server
        // whether the name exists. A returnNum of 1 means the name is taken, and 0 means it is
        // free.
        account.requestFocus();
        password.requestFocus();
        App.waitFor(() -> form.returnNum == 1);
        form.findViewById(R.id.newuser_btn_ok).performClick();
        assertEquals(form.getString(R.string.accountExsit), ShadowToast.getTextOfLatestToast());

        account.setText("carl");
        account.requestFocus();
        password.requestFocus();
        App.waitFor(() -> form.returnNum == 0);
        List<Runnable> sent = new ArrayList<>();
        // Queued runnables are kept instead of run, so the enrollment started by the next click
        // stays pending while its progress dialog is cancelled.
        AsyncTask.setDefaultExecutor(sent::add); // the enrollment is still on its way
        form.findViewById(R.id.newuser_btn_ok).performClick();
        form.pDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Cancel
        App.waitFor(() -> !form.pDialog.isShowing());
        // host restores the thread pool before the held enrollment runs late, after its dialog has
        // closed.
        App.host();
        // This late run must leave the form usable, because the form goes on to enroll the next
        // name below.
        sent.get(0).run();

        account.setText("bob");
        account.requestFocus();
        password.requestFocus();
        App.waitFor(() -> form.returnNum == 0);
        form.findViewById(R.id.newuser_btn_ok).performClick();
        // A successful enrollment finishes the form and shows its message in a dialog.
        App.waitFor(form::isFinishing);
        assertEquals("Enroll Succeed!", dialogMessage());
        // Logging in with the new account shows that the server stored it.
        assertEquals(1, new UserManagerImpl().userLogin("PLD_USER_0100", "bob", "123456"));

        // The agreement and privacy texts respond to touches, so App.touch is used here instead of
        // a click.
        App.touch(form.findViewById(R.id.newUser_txt_agreement));
        assertEquals(AgreementMultiMeter.class, App.openNext(form, AgreementMultiMeter.class).getClass());
        App.touch(form.findViewById(R.id.newUser_txt_privacy));
        assertEquals(PrivacyMultiMeter.class, App.openNext(form, PrivacyMultiMeter.class).getClass());
    }

    @Test
    public void findPasswordAnswersByAccount() throws Exception {
        Activity login = App.splashAndLogin()[1];
        App.touch(login.findViewById(R.id.tx_ForgetPwd));
        FindPassword find = App.openNext(login, FindPassword.class);
        EditText account = find.findViewById(R.id.findPwd_edit_userAccount);
        find.findViewById(R.id.findPwd_btn_next).performClick();
        // An empty account field gets an answer in a dialog straight away.
        assertEquals(find.getString(R.string.strFindpwdAccount), dialogMessage());

        account.setText("nobody");
        find.findViewById(R.id.findPwd_btn_next).performClick();
        // An unknown account ends in a failure dialog. The answer comes from the server, so the
        // test waits for it.
        App.waitFor(() -> dialogMessage().equals("send Failed!"));

        account.setText("ann");
        find.findViewById(R.id.findPwd_btn_next).performClick();
        App.waitFor(() -> dialogMessage().equals(find.getString(R.string.pwdFindSuccess)));
    }
}
