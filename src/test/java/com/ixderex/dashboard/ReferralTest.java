/*
 * Tests the refer-a-friend card on the dashboard and the older ShareActivity and
 * ShareTransactionsActivity screens, all against the backend replacement. Covered are the shown
 * link, credit total and friend count, copying the link, sharing through a chooser over
 * ACTION_SEND, listing each credit, and the warning with Retry. Several tests edit the backend's
 * stored account JSON in place, removing or extending "referral", to reach those paths. Helpers
 * wait with runUntil because loading finishes later, and a process-wide cache may still show an
 * earlier test's referral. The last test checks Referral's parsing alone.
 */
package com.ixderex.dashboard;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.Referral;
import com.ixderex.dashboard.redesign.activity.MyTingActivity;
import com.ixderex.dashboard.redesign.activity.ShareActivity;
import com.ixderex.dashboard.start.Host;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 refer a friend and J17 credits earned, in MyTingActivity and in the older share screens. */
@RunWith(RobolectricTestRunner.class)
public class ReferralTest {
    /**
     * The card shows the link without its scheme, while the copy button must put this whole string
     * on the clipboard.
     */
    private static final String LINK = "https://example.com/r/ALEX25";
    /**
     * The share intent's EXTRA_TEXT must equal this exactly, so any change to the app's share
     * wording or to LINK must be mirrored here.
     */
    private static final String SHARE_TEXT =
            "Get $25 off your first bill when you sign up with my link: " + LINK;
    /** Time-out of each wait for the app; generous, as the machine may be busy. */
    private static final long WAIT = 30000;

    @Test
    public void referAFriendShowsTheReferralCopiesAndShares() {
        MyTingActivity dashboard = openReferral();
        // The promotion text is checked only for containing the amount, so wording changes around
        // it do not break the test.
        assertTrue(Session.text(dashboard, R.id.lblRafDetails).contains("$25"));
        assertEquals("example.com/r/ALEX25", Session.text(dashboard, R.id.btnRafLink));
        // The stored credits are 25.00, 25.00 and 12.50, giving 62.50; three credits means three
        // friends joined.
        assertEquals("$62.50", Session.text(dashboard, R.id.txtCreditsEarned));
        assertEquals("3", Session.text(dashboard, R.id.txtFriendsJoined));

        dashboard.findViewById(R.id.btnRafLink).performClick();
        // The copy and invite taps are checked one at a time, because sharedText consumes the next
        // started activity from the queue.
        assertEquals(LINK, clipboard());
        dashboard.findViewById(R.id.btnInviteFriends).performClick();
        assertEquals(SHARE_TEXT, sharedText());
    }

    @Test
    public void creditsEarnedListsEachCredit() {
        MyTingActivity dashboard = openReferral();
        // On the dashboard, tapping the credits row shows the list inside the same activity rather
        // than starting a new one.
        dashboard.findViewById(R.id.llCreditsEarned).performClick();
        RecyclerView list = shownList(dashboard);
        // Each row is compared as its date text and amount text joined by a space, in the order
        // the backend stores the credits.
        assertRows(list, "Oct 14, 2026 $25.00", "Nov 2, 2026 $25.00", "Dec 9, 2026 $12.50");
        dashboard.findViewById(R.id.btnInviteMoreFriends).performClick();
        assertEquals(SHARE_TEXT, sharedText());
    }

    @Test
    public void shareScreenOpenedByItsIntentShowsCopiesAndShares() {
        ShareActivity share = openShareActivity();
        assertEquals("example.com/r/ALEX25", Session.text(share, R.id.btnRafLink));
        assertEquals("$62.50", Session.text(share, R.id.txtCreditsEarned));
        assertEquals("3", Session.text(share, R.id.txtFriendsJoined));

        share.findViewById(R.id.btnRafLink).performClick();
        assertEquals(LINK, clipboard());
        share.findViewById(R.id.btnInviteFriends).performClick();
        assertEquals(SHARE_TEXT, sharedText());
    }

    /** The older credits screen; after the cached referral expired, its retry lists them anew. */
    @Test
    public void shareTransactionsListsTheCreditsAndShares() throws JSONException {
        ShareActivity share = openShareActivity();
        // In the older screens, the same row starts ShareTransactionsActivity, which Session.next
        // then builds from its intent.
        share.findViewById(R.id.llCreditsEarned).performClick();
        ShareTransactionsActivity credits = Session.next(ShareTransactionsActivity.class);
        assertRows(shownList(credits), "Oct 14, 2026 $25.00", "Nov 2, 2026 $25.00", "Dec 9, 2026 $12.50");
        credits.findViewById(R.id.btnInviteMoreFriends).performClick();
        assertEquals(SHARE_TEXT, sharedText());

        // an hour on (the service's referral cache gone) the user is back while the referral
        // can't be had, and retries once it can, a friend having joined meanwhile
        JSONObject account = BackendServer.start().account(Session.EMAIL);
        // Without "referral", the backend's next referral request fails. The removed object is
        // kept so it can be put back with an extra credit.
        JSONObject referral = (JSONObject) account.remove("referral");
        // The dialog that was latest before the reload is recorded, so the wait below accepts only
        // a newly shown one.
        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(credits);
        // The cache is cleared between pause and resume, so onResume's reload has to reach the
        // backend instead of reusing the referral already held.
        AccountManager.getInstance().getUpdateService().clearCache();
        host.callActivityOnResume(credits);
        Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, WAIT);
        android.app.AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error != before && error.isShowing());
        // JSONArray.put appends in place and returns the same array, so the restored referral now
        // holds four credits. The retry must fetch these fresh.
        account.put("referral", referral.put("transactions", referral.getJSONArray("transactions")
                .put(new JSONObject().put("date", "2026-12-20").put("amount", 25))));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = credits.findViewById(R.id.earnedCreditsList);
        // The fourth row appears only if Retry reloaded from the backend. The count is polled
        // because the adapter is filled after the request completes.
        Host.runUntil(() -> list.getAdapter().getItemCount() == 4, WAIT);
        assertRows(list, "Oct 14, 2026 $25.00", "Nov 2, 2026 $25.00", "Dec 9, 2026 $12.50",
                "Dec 20, 2026 $25.00");
    }

    /** No referral: the warning with Retry; a referral nobody used yet: no credits to list. */
    @Test
    public void errorOffersRetryAndUnusedCodeHasNoCredits() throws JSONException {
        MyTingActivity dashboard = Session.signIn(Session.EMAIL);
        JSONObject account = BackendServer.start().account(Session.EMAIL);
        // With the referral removed, the backend's answer leads the app to show a warning whose
        // message is "Not found".
        JSONObject referral = (JSONObject) account.remove("referral");
        clickReferralCard(dashboard);
        AlertDialog[] shown = new AlertDialog[1];
        // Every shown dialog is scanned for that message, because other dialogs may be open at the
        // same time. The match is cast to the appcompat AlertDialog.
        Host.runUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.findViewById(android.R.id.message);
                if (message != null && message.getText().toString().equals("Not found")) {
                    shown[0] = (AlertDialog) dialog;
                }
            }
            return shown[0] != null;
        }, WAIT);
        AlertDialog dialog = shown[0];
        assertNotNull("no warning with the server's message", dialog);
        assertEquals(dashboard.getString(R.string.btnRetry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        // The referral returns with an empty transaction list, so after Retry the friend count
        // reads 0 and there is nothing to list.
        account.put("referral", referral.put("transactions", new JSONArray()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> "0".equals(shown(dashboard, R.id.txtFriendsJoined)), WAIT);
        assertEquals("0", Session.text(dashboard, R.id.txtFriendsJoined));
        dashboard.findViewById(R.id.llCreditsEarned).performClick();
        // With no credits, tapping the credits row shows a toast instead of opening the list.
        assertEquals(dashboard.getString(R.string.raf_no_credits), ShadowToast.getTextOfLatestToast());
    }

    /** Four friends joined, but their credits are gone by the time the list loads: an empty list. */
    @Test
    public void creditsEarnedWithNoCreditsLeftStillShares() throws JSONException {
        MyTingActivity dashboard = Session.signIn(Session.EMAIL);
        // A fourth credit is appended so the card shows 4 joined. The same array is kept so it can
        // be emptied later, after the card has loaded.
        JSONArray credits = BackendServer.start().account(Session.EMAIL).getJSONObject("referral")
                .getJSONArray("transactions").put(new JSONObject().put("date", "2026-12-20").put("amount", 25));
        clickReferralCard(dashboard);
        Host.runUntil(() -> "4".equals(shown(dashboard, R.id.txtFriendsJoined)), WAIT);
        // remove(0) is repeated until the array is empty. The backend keeps the same array object,
        // so the list request that follows finds none.
        while (credits.length() > 0) {
            credits.remove(0);
        }
        dashboard.findViewById(R.id.llCreditsEarned).performClick();
        // The transactions progress bar going to GONE is the sign that loading has finished, here
        // with an empty list.
        Host.runUntil(() -> {
            View progress = dashboard.findViewById(R.id.progressBarTransactions);
            return progress != null && progress.getVisibility() == View.GONE;
        }, WAIT);
        assertEquals(View.GONE, dashboard.findViewById(R.id.progressBarTransactions).getVisibility());
        dashboard.findViewById(R.id.btnInviteMoreFriends).performClick();
        assertEquals(SHARE_TEXT, sharedText());
    }

    /** Loaded only once its transactions are parsed; a malformed date or link is a JSONException. */
    @Test
    public void referralParsesStatusThenTransactions() throws JSONException {
        Referral referral = new Referral();
        // Only the status fields are parsed here; the transactions arrive separately.
        referral.parseJson(new JSONObject("{\"promo_code\": {\"code\": \"PAL10\", \"discount_amount\": 10},"
                + " \"landing_page_url\": \"https://example.com/r/PAL10\", \"amount\": 7.5, \"times_used\": 1}"));
        // Parsing the status alone does not mark the referral loaded; parseTransactions must
        // follow.
        assertFalse(referral.isLoaded());
        referral.parseTransactions(new JSONArray("[{\"date\": \"2026-03-05\", \"amount\": 7.5}]"));
        assertTrue(referral.isLoaded());
        assertEquals(7.5, referral.getTransactions()[0].getAmount(), 0);

        // A date written in any form other than year-month-day is rejected with JSONException.
        assertThrows(JSONException.class,
                () -> referral.parseTransactions(new JSONArray("[{\"date\": \"5/3/2026\", \"amount\": 1}]")));
        // A landing_page_url that is not a URL makes parseJson throw JSONException.
        assertThrows(JSONException.class, () -> new Referral().parseJson(new JSONObject(
                "{\"promo_code\": {\"code\": \"X\", \"discount_amount\": 1}, \"landing_page_url\": \"no link\","
                        + " \"amount\": 0, \"times_used\": 0}")));
    }

    private static MyTingActivity openReferral() {
        MyTingActivity dashboard = Session.signIn(Session.EMAIL);
        // The card is clicked only once it has a listener; see clickReferralCard.
        clickReferralCard(dashboard);
        // the process-wide referral repository may still hold an earlier test's referral
        Host.runUntil(() -> "3".equals(shown(dashboard, R.id.txtFriendsJoined)), WAIT);
        return dashboard;
    }

    /**
     * Returns null while the view is missing, so waits can poll this before the screen is built.
     */
    private static String shown(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static void clickReferralCard(MyTingActivity dashboard) {
        // Waits for both the card and its click listener, because a click before the listener is
        // attached would do nothing.
        Host.runUntil(() -> dashboard.findViewById(ResourceIds.referralCard) != null
                && dashboard.findViewById(ResourceIds.referralCard).hasOnClickListeners(), WAIT);
        dashboard.findViewById(ResourceIds.referralCard).performClick();
    }

    /** Signed in, ShareActivity opened by its intent as the system would, its referral shown. */
    private static ShareActivity openShareActivity() {
        // ShareActivity needs a signed-in session, so the sign-in runs first even though the
        // dashboard it returns goes unused.
        Session.signIn(Session.EMAIL);
        Application app = RuntimeEnvironment.getApplication();
        // a device has an app that takes a shared text
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter send = IntentFilter.create(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, send);
        // The activity is built from its explicit intent and set up through resume, as the system
        // would start it.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class)).setup().get();
        View progress = share.findViewById(R.id.llProgress);
        // The progress view is fetched once and polled until it is GONE, which marks the referral
        // as shown.
        Host.runUntil(() -> progress.getVisibility() == View.GONE, WAIT);
        return share;
    }

    private static RecyclerView shownList(Activity activity) {
        Host.runUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.earnedCreditsList);
            // Waits until the list has an adapter and at least one laid-out row. An empty list
            // would therefore time out here.
            return list != null && list.getAdapter() != null && list.getChildCount() > 0;
        }, WAIT);
        return activity.findViewById(R.id.earnedCreditsList);
    }

    private static void assertRows(RecyclerView list, String... rows) {
        // A short wait for the exact row count. The count is then asserted so that a shortfall
        // fails before any row is read.
        Host.runUntil(() -> list.getChildCount() == rows.length, 2000);
        assertEquals(rows.length, list.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i], ((TextView) row.findViewById(R.id.creditEarnedDate)).getText() + " "
                    + ((TextView) row.findViewById(R.id.creditEarnedAmount)).getText());
        }
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip. If nothing was copied, getPrimaryClip returns
        // null and this throws.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The share the app started: a chooser over ACTION_SEND; its text. */
    private static String sharedText() {
        // Takes and consumes the next started activity, which must be a chooser wrapping an
        // ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
