/*
 * Drives the devices list and one line's settings screen as a user would, then checks the result
 * against the backend server's account JSON. The line helper reads that JSON, and some tests
 * change it in place. Each test signs in, opens the list from the dashboard drawer and opens the
 * same line through openLine, so the position constants must match the server's sorted list.
 * Helpers wrap each user step (tab, switch, popup menu, prompt, nickname dialog) and wait for the
 * screen with Host.runUntil. Before each test, reflection clears the account manager's bound
 * service and credentials so that nothing from the previous test is reused.
 */
package com.ixderex.dashboard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.redesign.activity.MyTingActivity;
import com.ixderex.dashboard.start.Host;
import com.ixderex.dashboard.views.NickNameDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: the devices list and a line's settings (data, talk, text, nickname), saved or discarded. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /** Rows of the list, sorted by device name: Galaxy S23 (102), Moto G (103, expired), Pixel 8 (101). */
    private static final int INACTIVE = 1;
    private static final int PIXEL = 2;

    /** Each test is a new app process: no session and no bound service are held yet. */
    @Before
    public void freshProcess() throws Exception {
        // The field is private, so it is cleared through reflection; if the field were renamed,
        // getDeclaredField would throw and every test would fail here.
        Field service = AccountManager.class.getDeclaredField("updateService");
        service.setAccessible(true);
        service.set(AccountManager.getInstance(), null);
        // Access id and salt are cleared as well, so the sign-in in each test starts from no
        // credentials.
        AccountManager.getInstance().setAccessId(null);
        AccountManager.getInstance().setSecretSalt(null);
    }

    @Test
    public void changesALineAndSavesItOnBack() throws Exception {
        DevicesActivity devices = openDevices();
        RecyclerView list = devices.findViewById(R.id.devicesList);
        // Three devices in the list and a hidden progress layout mean the load has finished.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, devices.findViewById(R.id.llDevicesProgress).getVisibility());
        // Tapping an inactive device shows a toast naming it; the next screen opened is still the
        // chosen line's.
        Session.tap(list, INACTIVE);
        assertEquals("Moto G is not active.", ShadowToast.getTextOfLatestToast());

        DevicePreferencesActivity prefs = openLine(list);
        assertEquals("Alex", Session.text(prefs, R.id.subTitle));
        toggle(prefs, R.string.pref_key_can_tether);
        page(prefs, 1, R.string.pref_key_roaming);
        choose(prefs, R.string.pref_key_voicemail, R.id.vm_spanish);
        choose(prefs, R.string.pref_key_roaming, R.id.roam_tier2);
        // A valid number closes the prompt, unlike the rejected number in
        // aBadForwardingNumberOrNicknameIsNotSaved.
        AlertDialog prompt = forwardOnBusy(prefs, "212-555-1234");
        assertFalse(prompt.isShowing());
        // Wi-Fi calling starts off, so one toggle turns it on.
        assertFalse(switchOf(prefs, R.string.pref_key_wifi_calling).isChecked());
        toggle(prefs, R.string.pref_key_wifi_calling);
        page(prefs, 2, R.string.pref_key_sms);
        toggle(prefs, R.string.pref_key_sms);
        rename(prefs, "Alex work");
        // Pressing back with changes saves them; the screen finishes once the save is answered,
        // and a toast confirms it.
        prefs.onBackPressed();
        Host.runUntil(prefs::isFinishing, 15000);
        assertEquals(prefs.getString(R.string.preferences_saved), ShadowToast.getTextOfLatestToast());

        JSONObject line = line(101);
        assertEquals("Alex work", line.getString("nickname"));
        JSONObject features = line.getJSONObject("feature_set");
        // Six features are joined into one string so that a failure shows them all at once:
        // voicemail and roaming come from the menus, the forwarding number is stored as digits
        // only, Wi-Fi calling is on, and tethering and SMS were both switched from on to off.
        assertEquals("spanish tier2 2125551234 true false false", features.getString("voicemail") + " "
                + features.getString("roam") + " " + features.getString("call_forward_busy") + " "
                + features.getBoolean("wifi_calling") + " " + features.getBoolean("tethering") + " "
                + features.getBoolean("sms"));

        // read back in the app
        DevicePreferencesActivity again = openLine(list);
        // Reopening from the same list reads the saved values back: tethering off, the roaming
        // label, the number formatted for display, and Wi-Fi calling on.
        assertFalse(switchOf(again, R.string.pref_key_can_tether).isChecked());
        page(again, 1, R.string.pref_key_roaming);
        assertEquals(again.getString(R.string.lblRoamTier2), summary(again, R.string.pref_key_roaming));
        assertEquals(AccountManager.formatPhoneNumber("2125551234"), summary(again, R.string.pref_key_forward_onbusy_num));
        assertTrue(switchOf(again, R.string.pref_key_wifi_calling).isChecked());
    }

    @Test
    public void discardSendsNothing() throws Exception {
        RecyclerView list = openDevices().findViewById(R.id.devicesList);
        DevicePreferencesActivity prefs = openLine(list);
        toggle(prefs, R.string.pref_key_can_tether);
        rename(prefs, "Spare");
        Host.runUntil(() -> false, 1500); // the user looks a moment (the cache ages by the wall clock)
        // Discard finishes the screen at once without waiting on the server.
        shadowOf(prefs).clickMenuItem(R.id.menu_discard);
        assertTrue(prefs.isFinishing());
        // A one-second wait gives any stray request time to reach the server before the server is
        // checked.
        Host.runUntil(() -> false, 1000);
        assertEquals("Alex", line(101).getString("nickname"));
        assertTrue(line(101).getJSONObject("feature_set").getBoolean("tethering"));
        // Reopening the line shows the server's value again, not the discarded edit.
        assertTrue(switchOf(openLine(list), R.string.pref_key_can_tether).isChecked());
    }

    @Test
    public void aRefusedSaveIsShownAndTheEditsKept() throws Exception {
        RecyclerView list = openDevices().findViewById(R.id.devicesList);
        DevicePreferencesActivity prefs = openLine(list);
        toggle(prefs, R.string.pref_key_can_tether);
        // line returns the server's live object, so setting the state here suspends the line on
        // the server before the save is sent.
        line(101).put("state", "suspended"); // the line was suspended meanwhile
        prefs.onBackPressed();
        AlertDialog alert = alert("This line is not active; its features can't be changed");
        // After the alert is acknowledged, the screen stays open, hides its progress and keeps the
        // edit pending, while the server still has tethering on.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, prefs.findViewById(R.id.llPrefsProgress).getVisibility());
        assertFalse(prefs.isFinishing());
        assertTrue(prefs.getSubscription().hasChanges());
        assertTrue(line(101).getJSONObject("feature_set").getBoolean("tethering"));
    }

    @Test
    public void aBadForwardingNumberOrNicknameIsNotSaved() throws Exception {
        RecyclerView list = openDevices().findViewById(R.id.devicesList);
        DevicePreferencesActivity prefs = openLine(list);
        page(prefs, 1, R.string.pref_key_forward_onbusy_num);
        // A number the app rejects keeps the prompt open and shows the invalid-number toast; the
        // negative button then closes it without a value.
        AlertDialog prompt = forwardOnBusy(prefs, "012-555-1234");
        assertTrue(prompt.isShowing());
        assertEquals(prefs.getString(R.string.error_invalid_mdn), ShadowToast.getTextOfLatestToast());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog takes a nickname with a non-ASCII letter, but back then shows the not-saved
        // alert and the server keeps the old nickname.
        rename(prefs, "Café");
        prefs.onBackPressed();
        alert(prefs.getString(R.string.dialog_changes_not_saved));
        assertFalse(prefs.isFinishing());
        assertEquals("Alex", line(101).getString("nickname"));
    }

    // ---- the user's steps --------------------------------------------------------------------

    /** Signs in and taps Devices in the drawer. */
    private static DevicesActivity openDevices() {
        MyTingActivity dashboard = Session.signIn(Session.EMAIL);
        Drawer.tap(dashboard, dashboard.getString(R.string.navigation_devices));
        // Session.next takes the activity the drawer tap started; the list is ready once its
        // adapter is set.
        DevicesActivity devices = Session.next(DevicesActivity.class);
        RecyclerView list = devices.findViewById(R.id.devicesList);
        Host.runUntil(() -> list.getAdapter() != null, 15000);
        return devices;
    }

    /** Taps the Pixel 8's line and waits for its settings. */
    private static DevicePreferencesActivity openLine(RecyclerView list) {
        Session.tap(list, PIXEL);
        DevicePreferencesActivity prefs = Session.next(DevicePreferencesActivity.class);
        // Settings rows use their preference-key string resource id as their view id, so this
        // finds the tethering row once the settings are shown.
        Host.runUntil(() -> prefs.findViewById(R.string.pref_key_can_tether) != null, 15000);
        return prefs;
    }


    private static void page(DevicePreferencesActivity prefs, int tab, int row) {
        ((TabLayout) prefs.findViewById(R.id.tabs)).getTabAt(tab).select();
        // The tab is selected in code, then the wait lasts until a row on that tab exists.
        Host.runUntil(() -> prefs.findViewById(row) != null, 5000);
    }

    private static CompoundButton switchOf(DevicePreferencesActivity prefs, int row) {
        // Every row holds its own switch under the same id, so the row is found first and the
        // switch inside it.
        return prefs.findViewById(row).findViewById(R.id.switchValue);
    }

    private static void toggle(DevicePreferencesActivity prefs, int row) {
        switchOf(prefs, row).performClick();
    }

    private static String summary(DevicePreferencesActivity prefs, int row) {
        return ((TextView) prefs.findViewById(row).findViewById(R.id.switchSummary)).getText().toString();
    }

    /** Taps the row and picks the item from the menu it opens. */
    private static void choose(DevicePreferencesActivity prefs, int row, int item) {
        prefs.findViewById(row).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item is passed straight to the popup's click listener, the same call a tap on it
        // would make.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** Taps "forward on busy", types the number and taps OK; returns the prompt. */
    private static AlertDialog forwardOnBusy(DevicePreferencesActivity prefs, String number) {
        prefs.findViewById(R.string.pref_key_forward_onbusy_num).performClick();
        // The latest alert dialog is the prompt that the click just opened.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.textInputPrompt)).setText(number);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets validation run; the prompt is returned so that the caller can check whether
        // it closed.
        shadowOf(Looper.getMainLooper()).idle();
        return prompt;
    }

    /** Taps the nickname under the number, types the new one and taps Save. */
    private static void rename(DevicePreferencesActivity prefs, String nickname) {
        prefs.findViewById(R.id.subTitle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The nickname dialog is a fragment found by its tag; its root view holds both the text
        // field and the save button.
        NickNameDialog dialog = (NickNameDialog) prefs.getSupportFragmentManager().findFragmentByTag("example dialog");
        View view = dialog.getDialog().findViewById(R.id.edit).getRootView();
        ((EditText) view.findViewById(R.id.edit)).setText(nickname);
        view.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The line as the backend replacement holds it now. */
    private static JSONObject line(int id) throws Exception {
        // A linear search by id returns the server's own object, so changes made to it take effect
        // on the server; a missing id fails the test.
        JSONArray lines = BackendServer.start().account(Session.EMAIL).getJSONArray("subscriptions");
        for (int i = 0; i < lines.length(); i++) {
            if (lines.getJSONObject(i).getInt("id") == id) {
                return lines.getJSONObject(i);
            }
        }
        throw new AssertionError("no line " + id);
    }

    /** The dialog showing this text, once the app shows it. */
    private static AlertDialog alert(String text) {
        // Each poll scans every shown dialog and keeps the last matching alert; only showing ones
        // count, because the list also keeps dismissed dialogs.
        AlertDialog[] shown = new AlertDialog[1];
        Host.runUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The text is looked for in the custom title view; texts returns an empty string
                // for a null view, so an alert without a custom title never matches.
                if (dialog.isShowing() && dialog instanceof AlertDialog
                        && texts(shadowOf((AlertDialog) dialog).getCustomTitleView()).contains(text)) {
                    shown[0] = (AlertDialog) dialog;
                }
            }
            return shown[0] != null;
        }, 15000);
        assertNotNull("no dialog tells: " + text, shown[0]);
        return shown[0];
    }

    /**
     * A TextView gives its own text, a group joins its children's texts with newlines, and any
     * other view gives an empty string, so contains works as a substring check over all of them.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return all.toString();
    }
}
