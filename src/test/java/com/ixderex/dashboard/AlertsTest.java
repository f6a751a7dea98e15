/*
 * Robolectric tests that drive the alerts screen from the signed-in dashboard against the local
 * BackendServer. They check both the on-screen list and the alerts the backend stores. Each test
 * signs in, opens ManageAlertsActivity from the drawer and waits for the list. The type, select
 * and form helpers wait for the form's fields before touching them, while saved and backWithError
 * press Back and read the resulting toast or error dialog. stored reads the backend account's
 * alerts array directly, so its order and JSON text are what the assertions compare.
 */
package com.ixderex.dashboard;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.redesign.activity.MyTingActivity;
import com.ixderex.dashboard.start.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: usage alerts from the drawer: list, add, edit, save, cancel, validation errors. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    /**
     * The current test's alerts activity. It is replaced whenever openAlerts runs or a screen is
     * recreated.
     */
    private ManageAlertsActivity alerts;

    @Test
    public void addsAnAlertForAVoiceLineWithAnSmsRecipient() throws Exception {
        openAlerts();
        // The account starts with two stored alerts.
        assertEquals(2, list().getAdapter().getItemCount());
        alerts.findViewById(R.id.add_button).performClick();
        select(R.id.alertWhen, 1); // My Account, then the lines: 102 first
        assertEquals(3, ((Spinner) alerts.findViewById(R.id.alertClass)).getCount());
        select(R.id.alertClass, 1); // minutes, messages, megabytes
        click(R.id.chkAlertSms);
        select(R.id.alertSmsNum, 1); // ---, the account's active voice lines
        type(R.id.alertExceeds, "750");
        click(R.id.chkAlertNotifyViaCloud);
        click(R.id.chkAlertEmail);
        type(R.id.alertEmail, "alex@example.com");
        click(R.id.alertAddEmail);
        ((EditText) alerts.findViewById(R.id.alertEmailNew)).setText("sam@example.com");
        click(R.id.chkAlertDisable);
        select(R.id.alertDisableWhat, 4); // ---, Device, Voice, Messages, Data
        select(R.id.alertDisableUntil, 1);
        saved(R.string.notice_alert_saved);

        // The whole stored object is compared as text, so the key order the backend writes and the
        // null trigered_at are part of the expectation.
        assertEquals("{\"id\":3,\"klass\":\"messages\",\"subscription_id\":102,\"trigered_at\":null,"
                + "\"threshold\":750,\"notify_via_cloud\":true,\"suspend\":\"data-end-of-period\","
                + "\"notify_via_email\":[\"alex@example.com\",\"sam@example.com\"],\"notify_via_sms\":[\"15555550102\"]}",
                stored().getJSONObject(2).toString());
        assertEquals(3, list().getAdapter().getItemCount());
    }

    @Test
    public void editsAndCancelsAnAlert() throws Exception {
        openAlerts();
        Session.tap(list(), 0); // by threshold: 500 MB on Alex's line first
        form();
        assertEquals("500", ((EditText) alerts.findViewById(R.id.alertExceeds)).getText().toString());
        assertTrue(((CheckedTextView) alerts.findViewById(R.id.chkAlertDisable)).isChecked());
        type(R.id.alertExceeds, "600");
        click(R.id.chkAlertEmail);
        type(R.id.alertEmail, "alex@example.com");
        saved(R.string.notice_alert_saved);
        // The edited alert sits at index 1 of the stored array but is row 0 of the list, because
        // the list sorts by threshold.
        JSONObject alert = stored().getJSONObject(1);
        assertEquals(600, alert.getInt("threshold"));
        assertEquals(101, alert.getInt("subscription_id"));
        assertEquals("[\"alex@example.com\"]", alert.getJSONArray("notify_via_email").toString());
        assertEquals("data-end-of-period", alert.getString("suspend"));

        Session.tap(list(), 0);
        form();
        // Cleared so that the wait below sees only the delete toast.
        ShadowToast.reset();
        shadowOf(alerts).clickMenuItem(R.id.menu_cancel_alert);
        Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15000);
        assertEquals(alerts.getString(R.string.notice_alert_deleted), ShadowToast.getTextOfLatestToast());
        // The cancel removed the alert from the backend, leaving one.
        assertEquals(1, stored().length());
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void badThresholdOrAddressShowsTheFormsError() throws Exception {
        openAlerts();
        Session.tap(list(), 1); // 2048 MB for the account, e-mailed
        // Each following step fixes the previous error and introduces the next, so every message
        // is checked on its own.
        type(R.id.alertExceeds, "");
        assertEquals(alerts.getString(R.string.error_alert_invalid_threshold), backWithError());
        type(R.id.alertExceeds, "100");
        type(R.id.alertEmail, "alex@");
        assertEquals(String.format(alerts.getString(R.string.error_invalid_email), "alex@"), backWithError());
        click(R.id.chkAlertEmail);
        assertEquals(alerts.getString(R.string.error_alert_no_action_selected), backWithError());
        // Ticking SMS without choosing a number gives the SMS error; the second click unticks it
        // again before disable is tried.
        click(R.id.chkAlertSms);
        assertEquals(alerts.getString(R.string.error_alert_no_sms_selected), backWithError());
        click(R.id.chkAlertSms);
        click(R.id.chkAlertDisable);
        assertEquals(alerts.getString(R.string.error_alert_nothing_to_disable), backWithError());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Discard
        Host.runUntil(() -> false, 300);
        // Discarding left the stored threshold at 2048 and the list at two rows.
        assertEquals(2048, stored().getJSONObject(0).getInt("threshold"));
        assertEquals(2, list().getAdapter().getItemCount());
    }

    /** The system ended the app's process in the background; back in the app, the list is restored. */
    @Test
    public void listComesBackInANewProcess() {
        openAlerts();
        // A second controller on the same intent gives a screen to pause, save and stop, as the
        // system does before ending the process.
        ActivityController<ManageAlertsActivity> screen = Robolectric.buildActivity(ManageAlertsActivity.class, alerts.getIntent()).setup();
        Bundle saved = new Bundle();
        screen.pause().saveInstanceState(saved).stop();
        Host.boot(); // a new process, whose service is not bound yet
        // setup(saved) hands the saved bundle to the activity created in the new process.
        alerts = Robolectric.buildActivity(ManageAlertsActivity.class, alerts.getIntent()).setup(saved).get();
        // before the alert settings load, the list's menu offers no cancel, a detail view item
        assertNull(shadowOf(alerts).getOptionsMenu().findItem(R.id.menu_cancel_alert));
        // The list fills from the backend only after the new service answers.
        assertTrue(Host.runUntil(() -> list() != null && list().getAdapter() != null
                && list().getAdapter().getItemCount() == 2, 15000));
        assertNotNull(shadowOf(alerts).getOptionsMenu().findItem(R.id.menu_add_alert));
    }

    /**
     * The account alert e-mailed to two addresses: the user leaves for another app and comes back,
     * and the alert is saved with the two.
     */
    @Test
    public void editedAlertKeepsItsRowsAcrossLeavingTheApp() throws Exception {
        // This test signs in itself, so it clears the dirty state the way openAlerts does.
        AccountManager.getInstance().clearDirty();
        MyTingActivity dashboard = Session.signIn(Session.EMAIL);
        // Edits the backend's array in place, so the account alert already has two addresses when
        // the screen loads.
        stored().getJSONObject(0).getJSONArray("notify_via_email").put("sam@example.com");
        openAlerts(dashboard);
        Session.tap(list(), 1); // 2048 MB for the account
        form();

        // The lifecycle steps are called one at a time, so the app is left and re-entered without
        // destroying the activity. The open form must still show both e-mail rows afterwards.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(alerts);
        host.callActivityOnStop(alerts);
        host.callActivityOnSaveInstanceState(alerts, new Bundle());
        host.callActivityOnRestart(alerts);
        host.callActivityOnStart(alerts);
        host.callActivityOnResume(alerts);
        Host.runUntil(() -> false, 1000);
        // llAlertEmail holds one child for each address row.
        assertEquals(2, ((ViewGroup) alerts.findViewById(R.id.llAlertEmail)).getChildCount());

        saved(R.string.notice_alert_saved);
        JSONObject alert = stored().getJSONObject(0);
        assertEquals("[\"alex@example.com\",\"sam@example.com\"]", alert.getJSONArray("notify_via_email").toString());
    }

    /** Signs in and opens the alerts from the drawer's Alerts item, waiting for the list. */
    private void openAlerts() {
        AccountManager.getInstance().clearDirty(); // a new process: the tests here share one
        openAlerts(Session.signIn(Session.EMAIL));
    }

    private void openAlerts(MyTingActivity dashboard) {
        // Drawer position 4 is the Alerts item.
        Session.tap(dashboard.findViewById(R.id.left_drawer), 4);
        alerts = Session.next(ManageAlertsActivity.class);
        // Waits only for an adapter to be set; its items may still be loading.
        Host.runUntil(() -> list() != null && list().getAdapter() != null, 15000);
    }

    private RecyclerView list() {
        return alerts.findViewById(R.id.alertsList);
    }

    private void form() {
        // Waits up to 5 s for the threshold field, then lets the looper run 200 ms more so the
        // form's views are filled.
        Host.runUntil(() -> alerts.findViewById(R.id.alertExceeds) != null, 5000);
        Host.runUntil(() -> false, 200);
    }

    private void type(int field, String text) {
        form();
        ((EditText) alerts.findViewById(field)).setText(text);
    }

    private void click(int view) {
        alerts.findViewById(view).performClick();
    }

    private void select(int spinner, int position) {
        form();
        ((Spinner) alerts.findViewById(spinner)).setSelection(position);
        // Runs the looper for 100 ms so the selection's effects on the form happen before the next
        // step.
        Host.runUntil(() -> false, 100);
    }

    /** Back from the form: it is sent, the toast tells so and the list comes back. */
    private void saved(int notice) {
        // Reset first, so the wait ends only on a toast produced by this Back.
        ShadowToast.reset();
        alerts.onBackPressed();
        Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null && list() != null, 15000);
        assertEquals(alerts.getString(notice), ShadowToast.getTextOfLatestToast());
    }

    /** Back from the form: the error dialog's message (the form stays open). */
    private String backWithError() {
        alerts.onBackPressed();
        Host.runUntil(() -> false, 100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks that the error dialog is up and the form is still open behind it.
        assertTrue(dialog.isShowing() && alerts.findViewById(R.id.alertExceeds) != null);
        dialog.dismiss();
        View title = shadowOf(dialog).getCustomTitleView();
        // The message is the first child of the custom title view's content frame.
        return ((TextView) ((ViewGroup) title.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    private static JSONArray stored() throws Exception {
        // Reads the signed-in account's alerts as the backend holds them, which is what the app
        // saved.
        return BackendServer.start().account(Session.EMAIL).getJSONArray("alerts");
    }

}
