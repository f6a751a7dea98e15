package com.ixderex.dashboard;

import android.view.View;

import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.redesign.activity.MyTingActivity;
import com.ixderex.dashboard.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertFalse(AccountManager.getInstance().getAccessId().isEmpty());
        assertNotNull(AccountManager.getInstance().getUpdateService().getDefaultPage());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndTheFormAgain() {
        SplashActivity splash = Session.launch();
        Session.submit(splash, Session.EMAIL, "wrong-password-1");
        View error = splash.findViewById(R.id.txtGlobalError);
        Host.runUntil(() -> error.getVisibility() == View.VISIBLE, 15000);
        assertEquals(splash.getString(R.string.error_authenticating), Session.text(splash, R.id.txtGlobalError));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.llMDNDialogWrap).getVisibility());
    }
}
