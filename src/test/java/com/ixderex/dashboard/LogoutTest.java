/*
 * Signs in, opens settings from the dashboard's options menu, taps the logout row, and checks the
 * result. The app must land on SplashActivity with AccountManager's access id and secret salt
 * emptied, and the login form's wrapper shown.
 */
package com.ixderex.dashboard;

import android.view.View;

import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.redesign.activity.MyTingActivity;
import com.ixderex.dashboard.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J5: log out from the settings screen, back to the login screen with the session cleared. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logsOutToTheLoginScreen() {
        MyTingActivity dashboard = Session.signIn(Session.EMAIL);
        assertNotNull(shadowOf(dashboard).getOptionsMenu().findItem(R.id.menu_settings));
        shadowOf(dashboard).clickMenuItem(R.id.menu_settings);
        AccountPreferencesActivity settings = Session.next(AccountPreferencesActivity.class);
        View[] logout = new View[1];
        // The settings rows exist only once the screen has loaded them, so the lookup is retried
        // for up to 15 seconds. The one-element array carries the found view out of the lambda.
        Host.runUntil(() -> (logout[0] = settings.findViewById(R.string.pref_key_logout)) != null, 15000);
        assertNotNull(logout[0]);
        logout[0].performClick();

        SplashActivity splash = Session.next(SplashActivity.class);
        assertEquals("", AccountManager.getInstance().getAccessId());
        assertEquals("", AccountManager.getInstance().getSecretSalt());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.llMDNDialogWrap).getVisibility());
    }
}
