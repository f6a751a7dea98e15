/*
 * Tests signing in on the login screen against the test backend. The cases are a good sign-in that
 * reaches the dashboard and stores the account state, and a window change while the form is being
 * filled. Field checks must stop bad input before any request. Two server errors must be told
 * apart: a wrong password and an expired one. loginError submits the form and waits for the global
 * error line, and errorOf reads a field's error text only while it is shown.
 */
package com.ixderex.dashboard;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.redesign.activity.MyTingActivity;
import com.ixderex.dashboard.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** J2: log in with e-mail and password against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void signsInAndOpensTheDashboard() {
        MyTingActivity dashboard = Session.signIn(Session.EMAIL);
        assertNotNull(dashboard);
        // A non-empty access id and a loaded default page show that the sign-in state was stored,
        // not only that the screen changed.
        assertFalse(AccountManager.getInstance().getAccessId().isEmpty());
        assertNotNull(AccountManager.getInstance().getUpdateService().getDefaultPage());
    }

    /** The window changes under the form and the screen takes the change itself (no relaunch). */
    @Test
    public void signsInAfterTheWindowChangesUnderTheForm() {
        Host.boot().reset();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // 100 ms lets work queued by the launch run before the form is filled.
        Host.runUntil(() -> false, 100);
        SplashActivity splash = controller.get();
        ((EditText) splash.findViewById(R.id.editTingUsername)).setText(Session.EMAIL);
        // a window change within the app's size bucket (as in split screen) reaches onConfigurationChanged
        controller.configurationChange(new Configuration(splash.getResources().getConfiguration()),
                splash.getResources().getDisplayMetrics(), ActivityInfo.CONFIG_WINDOW_CONFIGURATION);
        // The same activity instance held before the change is read here, so the typed e-mail must
        // survive the change as the screen handled it.
        assertEquals(Session.EMAIL, Session.text(splash, R.id.editTingUsername));
        ((EditText) splash.findViewById(R.id.editTingPassword)).setText(Session.PASSWORD);
        splash.findViewById(R.id.btnLogin).performClick();
        // Session.next must find the dashboard among the started activities.
        assertNotNull(Session.next(MyTingActivity.class));
    }

    @Test
    public void fieldChecksStopABadEmailAndAShortPassword() {
        SplashActivity splash = Session.launch();
        // "alex@" has nothing after the sign and "short" fails the password rule; each field must
        // show its own error.
        Session.submit(splash, "alex@", "short");
        // A fixed pause, because checks that fail locally send no request to wait on.
        Host.runUntil(() -> false, 200);
        TextInputLayout user = splash.findViewById(R.id.tilUsername);
        TextInputLayout password = splash.findViewById(R.id.tilPassword);
        assertEquals(splash.getString(R.string.error_invalid_email_brief), errorOf(user));
        assertEquals(splash.getString(R.string.error_password_invalid), errorOf(password));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndTheFormAgain() {
        SplashActivity splash = Session.launch();
        assertEquals(splash.getString(R.string.error_authenticating), loginError(splash, Session.EMAIL, "wrong-password-1"));
        // After a rejected sign-in the form must be shown again for another try.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.llMDNDialogWrap).getVisibility());
        // a new attempt clears the global error line
        Session.submit(splash, Session.EMAIL, Session.PASSWORD);
        // Checked at once with no wait, so the error line must be hidden as soon as the new submit
        // starts.
        assertEquals(View.GONE, splash.findViewById(R.id.txtGlobalError).getVisibility());
    }

    @Test
    public void expiredPasswordIsToldApart() {
        SplashActivity splash = Session.launch();
        // A different account with a stale password must get the expired message instead of the
        // general authentication error.
        assertEquals(splash.getString(R.string.error_password_expired),
                loginError(splash, "sam@example.com", "stale-password-9"));
    }

    private static String loginError(SplashActivity splash, String email, String password) {
        Session.submit(splash, email, password);
        View error = splash.findViewById(R.id.txtGlobalError);
        // Up to 15 s is allowed for the server's answer to reach the error line.
        Host.runUntil(() -> error.getVisibility() == View.VISIBLE, 15000);
        return Session.text(splash, R.id.txtGlobalError);
    }

    private static String errorOf(TextInputLayout layout) {
        TextView error = layout.findViewById(R.id.txtError);
        // Null while the error view is hidden, so leftover text in a hidden view is never
        // reported.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }
}
