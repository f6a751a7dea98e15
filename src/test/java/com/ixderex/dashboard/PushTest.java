/*
 * Calls the app's Firebase messaging service directly. Incoming data messages become system
 * notifications, filtered by the signed-in account's access id, titled by their kind, and opening
 * SplashActivity when tapped. New tokens are sent to the backend, and AccountManager's registered
 * flag records whether the backend took them. restartProcess wipes AccountManager's in-memory
 * session, so the service has to work from saved preferences alone. Posted notifications are read
 * back through Robolectric's shadow NotificationManager, which keeps them until they are
 * cancelled.
 */
package com.ixderex.dashboard;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.service.TingFirebaseMessagingService;
import com.ixderex.dashboard.start.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: pushed messages become notifications; device tokens are registered with the backend. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    @Test
    public void pushForTheSignedInAccountOpensTheAppAndAnotherAccountsIsDropped() throws Exception {
        // Clearing first means the sign-in starts from whatever is saved in preferences, not from
        // a session an earlier test left in memory.
        restartProcess();
        Session.signIn(Session.EMAIL);
        // The access id is captured before the next restart wipes it from memory. After that, the
        // service can only match pushes against the saved copy.
        String accessId = AccountManager.getInstance().getAccessId();
        restartProcess();
        TingFirebaseMessagingService service = service();
        service.onMessageReceived(push("AccountNotification::MinutesAlert", "someone-else", "Not yours"));
        // A message addressed to another access id posts nothing at all.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        service.onMessageReceived(push("AccountNotification::MinutesAlert", accessId, "You used 500 minutes"));

        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Minutes alert", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You used 500 minutes", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // a second message a while later: each notification, tapped in turn, opens the app
        Host.runUntil(() -> false, 1100);
        service.onMessageReceived(push("AccountNotification::MessagesAlert", accessId, "You sent 100 texts"));
        shown = shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        // Drains every activity start queued so far, so the loop below sees only the launches
        // caused by sending each content intent.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the sign-in opened
        }
        // Each notification's content intent is sent in turn. Both must start SplashActivity, so
        // the second notification's intent has to work alongside the first.
        for (Notification notification : shown) {
            notification.contentIntent.send();
            assertEquals(SplashActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void eachKindGetsTheTitleOfItsFamily() throws Exception {
        // Each pair is the kind appended after the AccountNotification:: prefix and the title
        // expected for it. SomethingNew stands for a kind outside the table and must fall back to
        // the generic notice title.
        String[][] kinds = {{"ExpiringCard", "Warning"}, {"CollectionFailed", "Warning"},
                {"AdminSuspendSubscription", "Warning"}, {"AdminHotlineSubscription", "Warning"},
                {"MinutesAlert", "Minutes alert"}, {"SubscriptionMinutesAlert", "Minutes alert"},
                {"MessagesAlert", "Messages alert"}, {"SubscriptionMessagesAlert", "Messages alert"},
                {"MegabytesAlert", "Data alert"}, {"SubscriptionMegabytesAlert", "Data alert"},
                {"PortUpdated", "Number transfer updated"}, {"PortUpdateRequired", "Number transfer needs your attention"},
                {"DeviceShipped", "Good news"}, {"AccessoryShipped", "Good news"}, {"DeviceRegistered", "Account notice"},
                {"OrderPlaced", "Account notice"}, {"UserCancelSubscription", "Account notice"},
                {"UserSuspendSubscription", "Account notice"}, {"UserUnsuspendSubscription", "Account notice"},
                {"CloudMessage", "Account notice"}, {"SomethingNew", "Account notice"}};
        TingFirebaseMessagingService service = service();
        for (String[] kind : kinds) {
            // The kind is passed as the assertion message, so a failure names the row that broke.
            assertEquals(kind[0], kind[1], titleOf(service, "AccountNotification::" + kind[0], "text"));
        }
        // With a null text, a klass without the AccountNotification prefix is still shown, while
        // an AccountNotification kind with null text is not.
        assertEquals("Account notice", titleOf(service, "TingPushNotification", null));
        assertNull(titleOf(service, "AccountNotification::SomethingNew", null)); // no text: not shown
    }

    @Test
    public void signInAndNewTokensRegisterWithTheBackend() throws Exception {
        restartProcess();
        Session.signIn(Session.EMAIL);
        // Registration completes in the background, so the flag is awaited for up to 15 seconds
        // before the backend's token list is checked.
        Host.runUntil(() -> AccountManager.isRegistered(app), 15000);
        assertTrue(registered(AccountManager.getRegistrationId(app)));

        restartProcess();
        TingFirebaseMessagingService service = service();
        // After a restart, onNewToken must still register the token using only the session saved
        // in preferences.
        service.onNewToken("token-2");
        Host.runUntil(() -> registered("token-2"), 15000);
        assertEquals("token-2", AccountManager.getRegistrationId(app));
        assertTrue(AccountManager.isRegistered(app));

        // The token is unchanged, so this shows that clearing the flag alone is enough to make the
        // same token be sent again.
        AccountManager.setRegistered(app, false); // as each new sign-in does: sent again
        service.onNewToken("token-2");
        assertTrue(Host.runUntil(() -> AccountManager.isRegistered(app), 15000));
    }

    @Test
    public void refusedRegistrationLeavesTheDeviceUnregistered() throws Exception {
        // Boots without signing in and saves a session no sign-in created. The backend therefore
        // turns the token down.
        Host.boot();
        saved("ended-session", "s");
        service().onNewToken("token-3");
        Host.runUntil(() -> "token-3".equals(AccountManager.getRegistrationId(app)), 15000);
        // The first wait only proves the token was stored locally. The extra second lets the
        // rejected request finish before the flag is checked.
        Host.runUntil(() -> false, 1000);
        assertFalse(AccountManager.isRegistered(app));
        assertFalse(registered("token-3"));
    }

    /** A new process (the tests here share one): the saved preferences, nothing in memory. */
    private static void restartProcess() {
        // Only the in-memory values are cleared; the shared preferences keep the saved session.
        AccountManager.getInstance().clearDirty();
        AccountManager.getInstance().setAccessId(null);
        AccountManager.getInstance().setSecretSalt(null);
    }

    /** The session a previous run saved. */
    private void saved(String accessId, String secret) {
        // commit writes synchronously, so the preferences hold the session before the service is
        // created and reads them.
        app.getSharedPreferences("TingAppPreferences", Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.pref_key_ting_access_id), accessId)
                .putString("secret_salt", secret).commit();
    }

    private static TingFirebaseMessagingService service() {
        // Builds the service through Robolectric and runs onCreate, so each call returns a freshly
        // created instance.
        return Robolectric.buildService(TingFirebaseMessagingService.class).create().get();
    }

    /** A data message as the platform delivers it: key "message" holding the notification JSON. */
    private static RemoteMessage push(String klass, String accessId, String text) throws Exception {
        // The org.json put removes a key when its value is null. titleOf's pushes therefore carry
        // no access_id, and they are still shown.
        JSONObject json = new JSONObject().put("id", 7).put("klass", klass)
                .put("created_at", "2023-01-20T10:00:00").put("access_id", accessId).put("message", text);
        // The whole notification JSON travels as a string under the single data key the service
        // reads.
        return new RemoteMessage(Collections.singletonMap("message", json.toString()));
    }

    /** The title of the notification the message becomes, or null when none is shown. */
    private String titleOf(TingFirebaseMessagingService service, String klass, String text) throws Exception {
        // Cancels earlier notifications so that shown.get(0) is the one this message produced.
        manager.cancelAll();
        service.onMessageReceived(push(klass, null, text));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    private static boolean registered(String token) {
        try {
            // A missing push_tokens field makes opt return null, and String.valueOf then gives
            // "null". Quoting the token means it matches only a whole entry in the serialized
            // list, not part of a longer token.
            return String.valueOf(BackendServer.start().account(Session.EMAIL).opt("push_tokens"))
                    .contains('"' + token + '"');
        } catch (org.json.JSONException e) {
            // Rethrown unchecked so that registered can be called from runUntil lambdas, which
            // cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }
}
