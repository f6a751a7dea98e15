/*
 * Opens settings from the dashboard menu and reads the account and marketing switches as loaded
 * from the backend, then flips both. It simulates leaving and returning with a pause and resume,
 * and then presses Back. The flipped values must survive the reload. Back must write them both to
 * the backend's stored account and to AccountManager.
 */
package com.ixderex.dashboard;

import android.app.Instrumentation;
import android.view.View;
import android.widget.CompoundButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.start.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: the two notification toggles load from the cloud status and are saved on Back. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    @Test
    public void togglesLoadFromTheCloudAndAreSavedOnBack() throws Exception {
        shadowOf(Session.signIn(Session.EMAIL)).clickMenuItem(R.id.menu_settings);
        AccountPreferencesActivity settings = Session.next(AccountPreferencesActivity.class);
        CompoundButton account = toggle(settings, R.string.pref_key_receive_account_notifications);
        CompoundButton marketing = toggle(settings, R.string.pref_key_receive_global_notifications);
        assertFalse(account.isChecked()); // as the account holds them, not the app's defaults
        assertTrue(marketing.isChecked());

        account.performClick();
        marketing.performClick();
        // the user leaves and comes back before saving: the settings load again, the edits stay
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(settings);
        host.callActivityOnResume(settings);
        // Resume rebuilds the rows, so the wait ends only when the account row holds a different
        // switch view from the one clicked. Without it, the checks below could read the stale
        // switch before the reload finished.
        Host.runUntil(() -> {
            View row = settings.findViewById(R.string.pref_key_receive_account_notifications);
            return row != null && row.findViewById(R.id.switchValue) != account;
        }, 15000);
        assertTrue(toggle(settings, R.string.pref_key_receive_account_notifications).isChecked());
        assertFalse(toggle(settings, R.string.pref_key_receive_global_notifications).isChecked());
        settings.onBackPressed();
        Host.runUntil(settings::isFinishing, 15000);
        assertTrue(settings.isFinishing());
        // The account switch was flipped from off to on and the marketing switch from on to off.
        // So notify_via_cloud must now be true and receive_marketing_notifications false.
        JSONObject stored = BackendServer.start().account(Session.EMAIL);
        assertTrue(stored.getBoolean("notify_via_cloud"));
        assertFalse(stored.getBoolean("receive_marketing_notifications"));
        assertTrue(AccountManager.getInstance().getReceiveAccountNotifications());
        assertFalse(AccountManager.getInstance().isReceiveGlobalNotifications());
    }

    /** The switch of the settings row with this key, once the loaded settings are shown. */
    private static CompoundButton toggle(AccountPreferencesActivity settings, int key) {
        View[] row = new View[1];
        // If the row never appears within 15 seconds, row[0] stays null and the next line throws
        // NullPointerException instead of an assertion failure.
        Host.runUntil(() -> (row[0] = settings.findViewById(key)) != null, 15000);
        return row[0].findViewById(R.id.switchValue);
    }
}
