/*
 * Signs in through shared helpers and drives the dashboard activity under Robolectric against an
 * in-process backend server, checking what a user reads on the usage cards, the bill sheet, the
 * line switcher, the line list and a line's Data, Talk and Text tabs. Each test reads the server's
 * account JSON or changes it in place, then waits with Host.runUntil for the screen to catch up. A
 * before-hook wipes singleton session state and usage caches so tests don't see each other's data.
 * An after-hook waits for the app's AsyncTask pool to drain. The private helpers at the bottom
 * read the screen as visible text, so assertions match what is shown rather than model fields.
 */
package com.ixderex.dashboard;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.ixderex.dashboard.bill.detail.CurrentBillFragment;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.redesign.activity.MyTingActivity;
import com.ixderex.dashboard.start.Host;
import com.ixderex.dashboard.usage.cache.DashboardRepository;
import com.ixderex.dashboard.usage.UsageSubscriptionSheet;
import com.ixderex.dashboard.usage.cache.UsageCache;
import com.ixderex.dashboard.usage.viewmodel2.SubscriptionDetailViewModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9 usage overview, J10 switch line, J11 line list and line detail: MyTingActivity as the app
 * opens it after login, against the backend replacement's accounts of each plan type.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Sign-in addresses of server accounts on other plan types; Session.EMAIL is the account the
     * legacy-plan tests and most others use.
     */
    private static final String UNLIMITED = "unlimited@example.com";
    private static final String PAY_PER_USE = "payperuse@example.com";
    private static final String METER = "meter@example.com";

    /** Each test starts as a new app process: nobody signed in, the usage caches empty. */
    @Before
    public void freshProcess() {
        // Singletons and caches outlive an activity within the JVM, so without this reset a
        // session or cached usage result from one test could appear on the next test's dashboard
        // before any request is made.
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.getInstance().clearDirty();
        AccountManager.getInstance().setSession(null);
        UsageCache.FACTORY.getInstance(app).clearInstance();
        DashboardRepository.FACTORY.getInstance(app).clearInstance();
    }

    /** The app's background work ends before the next test, as it would before the process goes. */
    @After
    public void settle() {
        // The cast relies on the platform's default pool being a ThreadPoolExecutor; both the
        // active count and the queue must be zero, since a task still waiting in the queue is not
        // counted as active.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Host.runUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 15000);
        // Idling the main looper runs the callbacks that finished background tasks posted, so none
        // of them lands in the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void usageOverviewShowsTheLegacyPlanAndItsCurrentBill() {
        MyTingActivity dashboard = Session.signIn(Session.EMAIL);
        // await polls until the minutes card holds its value; the message and data cards are then
        // read without waiting, on the assumption that they fill in with it.
        await(dashboard, ResourceIds.minUsed, "55 minutes used");
        assertEquals("3 messages sent", Session.text(dashboard, ResourceIds.msgUsed));
        assertEquals("0.34 GB used", Session.text(dashboard, ResourceIds.dataUsed));
        assertEquals(View.GONE, dashboard.findViewById(ResourceIds.meteredLayout).getVisibility());
        // The end-of-service notice is looked up among appcompat dialogs only; the helper filters
        // by class because the opt-in question uses the platform AlertDialog.
        String notice = "App will not be available after February 28. Please use website.";
        assertNotNull("end-of-service notice", dialog(notice, androidx.appcompat.app.AlertDialog.class));

        // The amount is read off the card before the sheet opens, so the sheet's total is checked
        // against whatever the card shows rather than a fixed figure.
        String bill = Session.text(dashboard, ResourceIds.currentBill);
        dashboard.findViewById(ResourceIds.seeCurrentBillDetail).performClick();
        // A condition that never holds lets the app run for the whole 200 ms, giving the sheet's
        // fragment transaction time to commit.
        Host.runUntil(() -> false, 200);
        Fragment sheet = dashboard.getSupportFragmentManager()
                .findFragmentByTag(CurrentBillFragment.Companion.getTag());
        assertShows(sheet.requireView(), "Bill for Dec 1 - Dec 31, 2026", "Estimated bill total " + bill,
                "2 lines");
    }

    @Test
    public void marketingQuestionIsAskedOnceAndYesReachesTheServer() throws Exception {
        MyTingActivity dashboard = Session.signIn(Session.EMAIL);
        String optIn = dashboard.getString(R.string.dialog_marketing_optin);
        Dialog question = dialog(optIn, android.app.AlertDialog.class);
        tap(question, "Yes");
        // account returns the server's own account object, so polling it sees the flag as soon as
        // the app's request has been handled.
        JSONObject account = BackendServer.start().account(Session.EMAIL);
        Host.runUntil(() -> account.optBoolean("receive_marketing_notifications"), 5000);
        assertTrue(account.getBoolean("receive_marketing_notifications"));

        // A second dashboard built from the same intent acts as the next app start; the opt-in
        // question must not be showing there, because the answer was stored on the server.
        Robolectric.buildActivity(MyTingActivity.class, dashboard.getIntent()).setup();
        assertNull(dialog(optIn, android.app.AlertDialog.class));
    }

    /** The system ended the app's process in the background; back in the app, the screen is restored. */
    @Test
    public void dashboardComesBackInANewProcess() {
        MyTingActivity dashboard = Session.signIn(Session.EMAIL);
        // A second activity from the dashboard's intent is taken through pause, save and stop by
        // hand so that its saved bundle can be passed to an activity in the rebooted host.
        ActivityController<MyTingActivity> screen = Robolectric.buildActivity(MyTingActivity.class, dashboard.getIntent()).setup();
        Bundle saved = new Bundle();
        screen.pause().saveInstanceState(saved).stop();
        Host.boot(); // a new process, whose service is not bound yet
        MyTingActivity restored = Robolectric.buildActivity(MyTingActivity.class, dashboard.getIntent()).setup(saved).get();
        // Counting fragments in the container catches a restore that brings back the saved
        // fragment and then adds a new one on top: the count must be exactly 1.
        assertEquals(1, restored.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment.getId() == R.id.fragment_container).count());

        // yes to the marketing question before any service is there: it is asked again next time
        String optIn = dashboard.getString(R.string.dialog_marketing_optin);
        // The last match is the question the restored activity showed; dialogs keeps only showing
        // ones, oldest first.
        List<Dialog> asked = dialogs(optIn);
        tap(asked.get(asked.size() - 1), "Yes");
        Robolectric.buildActivity(MyTingActivity.class, dashboard.getIntent()).setup();
        // Tapping Yes dismisses one dialog and the next start shows a new one, so an equal count
        // means the question came back: for example, two showing, one answered, one new still
        // leaves two.
        assertEquals(asked.size(), dialogs(optIn).size());
    }

    @Test
    public void pullToRefreshShowsWhatChangedOnTheServer() throws Exception {
        MyTingActivity dashboard = Session.signIn(Session.EMAIL);
        await(dashboard, ResourceIds.dataUsed, "0.34 GB used");
        // The first data record is copied through its JSON text so that the appended record is a
        // separate object and the original stays unchanged.
        JSONObject record = new JSONObject(BackendServer.start().account(Session.EMAIL)
                .getJSONObject("usage").getJSONArray("megabytes").getJSONObject(0).toString());
        // The added record carries 1048576 KB, that is 1073741824 bytes or exactly 1 GiB, so the
        // total shown rises from 0.34 GB to 1.34 GB once the app shows the new data.
        BackendServer.start().account(Session.EMAIL).getJSONObject("usage").getJSONArray("megabytes")
                .put(record.put("date", "2026-12-14").put("kilobytes", 1048576).put("bytes", 1073741824L));

        Session.pull(dashboard.findViewById(ResourceIds.swipeRefreshUsage));
        await(dashboard, ResourceIds.dataUsed, "1.34 GB used");
        // The spinner must stop once the new figure is shown; a refresh left running would keep
        // isRefreshing true.
        assertFalse(((SwipeRefreshLayout) dashboard.findViewById(ResourceIds.swipeRefreshUsage)).isRefreshing());
    }

    @Test
    public void flexLegacyPlanShowsDataOnlyAndTheLegacyBill() {
        MyTingActivity dashboard = Session.signIn(UNLIMITED);
        await(dashboard, ResourceIds.dataUsed, "1.17 GB used");
        // A flex legacy plan shows only the data card, with the plan's bucket price, and hides the
        // minutes and messages layout.
        assertEquals("$26 per 2.00 GB", Session.text(dashboard, ResourceIds.dataBucket));
        assertEquals(View.GONE, dashboard.findViewById(ResourceIds.messageAndMinuteLayout).getVisibility());
        // Bill amounts are rendered with a leading space, and the expected strings keep it.
        assertEquals(" $57.20", Session.text(dashboard, ResourceIds.currentBill));
        assertEquals(" $56.00", Session.text(dashboard, ResourceIds.serviceAmount));
    }

    @Test
    public void flexMeteredPlanShowsTheOverageRateAndCountsTopUpsInExtras() {
        MyTingActivity dashboard = Session.signIn(PAY_PER_USE);
        // Pay-per-use is priced per GB; the expected extras of $5.00 within the $35.00 bill are
        // where top-ups are counted.
        await(dashboard, ResourceIds.dataUsed, "2.00 GB used");
        assertEquals("$5 per GB", Session.text(dashboard, ResourceIds.dataBucket));
        assertEquals("Pay per use x2 lines", Session.text(dashboard, ResourceIds.serviceLabel));
        assertEquals(" $35.00", Session.text(dashboard, ResourceIds.currentBill));
        assertEquals(" $5.00", Session.text(dashboard, ResourceIds.extrasAmount));
    }

    @Test
    public void switchLineShowsTheChosenLineOnTheMeteredCard() throws Exception {
        // The controller is kept because the test later recreates the activity to simulate the
        // device turning.
        ActivityController<MyTingActivity> controller = Session.signInKeepingController(METER);
        MyTingActivity dashboard = controller.get();
        await(dashboard, ResourceIds.usageNickname, "iPhone SE");
        // A metered account shows only the metered card, with the line the account opens on.
        assertEquals(View.GONE, dashboard.findViewById(ResourceIds.nonMeteredLayout).getVisibility());
        assertEquals("0.5GB", Session.text(dashboard, ResourceIds.myTingDataUsage));
        assertEquals("of 5 GB", Session.text(dashboard, ResourceIds.myTingDataMax));

        dashboard.findViewById(ResourceIds.switchLine).performClick();
        Host.runUntil(() -> false, 200);
        Fragment sheet = dashboard.getSupportFragmentManager().findFragmentByTag(UsageSubscriptionSheet.TAG);
        // rows waits until the sheet's list holds exactly three rows; each row shows a name, the
        // formatted number and the data used.
        List<View> lines = rows(sheet.requireView().findViewById(ResourceIds.usageSubscriptionRecyclerView), 3);
        assertEquals(Arrays.asList("Riley", "1 555 555 0502", "3.0 GB"), texts(lines.get(1)));
        lines.get(1).performClick();

        await(dashboard, ResourceIds.usageNickname, "Riley");
        assertEquals("3.0GB", Session.text(dashboard, ResourceIds.myTingDataUsage));
        // 3.0 GB of the 5 GB plan gives 3.0 / 5 = 60 percent on the progress bar.
        assertEquals(60, ((ProgressBar) dashboard.findViewById(ResourceIds.dataUsageProgressBar)).getProgress());
        // Picking a row must also dismiss the sheet.
        assertFalse(sheet.isAdded());

        // A line added on the server that the app's line list has not fetched yet: after a pull the
        // card still shows the chosen line's number and usage
        JSONArray subscriptions = BackendServer.start().account(METER).getJSONArray("subscriptions");
        // The new line copies the third line's JSON with id 504 and its own number, so the server
        // now lists four lines while the app still holds three.
        subscriptions.put(new JSONObject(subscriptions.getJSONObject(2).toString())
                .put("id", 504).put("mdn", "15555550504"));
        SwipeRefreshLayout swipe = dashboard.findViewById(ResourceIds.swipeRefreshUsage);
        Host.runUntil(() -> false, 1000); // the line list the sheet asked for arrives first, as a person's pull comes later
        // After this pull the card must keep the chosen line rather than switch to another line of
        // the now longer list.
        Session.pull(swipe);
        Host.runUntil(() -> !swipe.isRefreshing(), 15000);
        assertEquals("Riley", Session.text(dashboard, ResourceIds.usageNickname));
        assertEquals("1 555 555 0502", Session.text(dashboard, ResourceIds.usagePhone));
        assertEquals("3.0GB", Session.text(dashboard, ResourceIds.myTingDataUsage));

        // The device turns while the sheet is open: the sheet comes back, and its choice reaches the
        // card of the dashboard on top
        dashboard.findViewById(ResourceIds.switchLine).performClick();
        Host.runUntil(() -> false, 200);
        // recreate destroys and rebuilds the activity as a configuration change does; views and
        // fragments from before belong to the old instance, so everything after this is looked up
        // again on the new one.
        controller.recreate();
        MyTingActivity turned = controller.get();
        Host.runUntil(() -> false, 200);
        Fragment restored = turned.getSupportFragmentManager().findFragmentByTag(UsageSubscriptionSheet.TAG);
        // The restored sheet now lists four rows, including the line added on the server.
        List<View> again = rows(restored.requireView().findViewById(ResourceIds.usageSubscriptionRecyclerView), 4);
        assertEquals("Sam", texts(again.get(3)).get(0));
        again.get(3).performClick();
        // The card is reached through the new activity's fragment container, so the wait below
        // watches the view that is actually on screen.
        View card = turned.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView();
        TextView nickname = card.findViewById(ResourceIds.usageNickname);
        // contentEquals compares against the CharSequence directly, so the poll works whatever
        // text type the view holds.
        Host.runUntil(() -> "Sam".contentEquals(nickname.getText()), 15000);
        assertEquals("Sam", nickname.getText().toString());
        assertEquals("1 555 555 0501", ((TextView) card.findViewById(ResourceIds.usagePhone)).getText().toString());
        assertFalse(restored.isAdded());
    }

    @Test
    public void lineListRefreshesAndOpensOneLinesDataTalkAndTextTabs() throws Exception {
        MyTingActivity dashboard = Session.signIn(METER);
        await(dashboard, ResourceIds.usageNickname, "iPhone SE");
        dashboard.findViewById(ResourceIds.viewUsageDetail).performClick();
        // The line list opens inside the dashboard, so its recycler view is polled by id until it
        // has been inflated.
        Host.runUntil(() -> dashboard.findViewById(ResourceIds.usageSubscriptionRecyclerView) != null, 2000);
        SwipeRefreshLayout swipe = dashboard.findViewById(ResourceIds.usageSubscriptionsSwipeRefresh);
        // Pulling the list's own refresh layout, not the dashboard's, reloads the line list.
        Session.pull(swipe);
        Host.runUntil(() -> !swipe.isRefreshing(), 15000);
        List<View> lines = rows(dashboard.findViewById(ResourceIds.usageSubscriptionRecyclerView), 3);
        assertEquals(Arrays.asList("Sam", "1 555 555 0501", "1.5 GB"), texts(lines.get(2)));
        // Tapping the second row opens that line's detail; the wait below needs both the header
        // and the Data page showing the line's total.
        lines.get(1).performClick();

        Host.runUntil(() -> dashboard.findViewById(R.id.nickName) != null
                && texts(page(dashboard, 0)).contains("3.0 GB"), 15000);
        assertEquals("Riley", Session.text(dashboard, R.id.nickName));
        assertEquals("1 555 555 0502", Session.text(dashboard, R.id.phoneNumber));
        // 3072.00 MB is the same 3.0 GB in megabytes, 3.0 × 1024.
        assertShows(page(dashboard, 0), "Dec 1 - Dec 31", "Total data used", "3.0 GB", "5 GB",
                "3072.00 MB", "12/03/2026");
        TabLayout tabs = dashboard.findViewById(R.id.tabs);
        // Tabs are clicked through their views, as a user would, and each page is polled until its
        // fragment has a view.
        tabs.getTabAt(1).view.performClick();
        Host.runUntil(() -> page(dashboard, 1) != null, 2000);
        assertShows(page(dashboard, 1), "Total minutes used", "40 mins",
                "12/04/2026 @ 21:10", "12/10/2026 @ 13:15");
        tabs.getTabAt(2).view.performClick();
        Host.runUntil(() -> page(dashboard, 2) != null, 2000);
        assertShows(page(dashboard, 2), "Total messages used", "2 msg",
                "12/04/2026 @ 21:30", "12/05/2026 @ 08:00");

        // Two back presses leave the tab screen and then the line list, returning to the dashboard
        // card.
        dashboard.onBackPressed();
        dashboard.onBackPressed();
        await(dashboard, ResourceIds.usageNickname, "iPhone SE");
        settle(); // the line list that the dashboard reloads on return has arrived
        // Back on the dashboard, a pull rebuilds the line list once, not once per visit
        SubscriptionDetailViewModel model = new ViewModelProvider(dashboard,
                ViewModelProvider.AndroidViewModelFactory.getInstance(dashboard.getApplication()))
                .get(SubscriptionDetailViewModel.class);
        // The view model comes from the dashboard's own store, so it is the instance the screen
        // observes; the counter is an array element so that the lambda can change it.
        int[] rebuilt = {0};
        Observer<Object> counter = result -> rebuilt[0]++;
        model.getPlans().observeForever(counter);
        // observeForever delivers the current value at once if one is set, so the count is reset
        // after registering and counts only what the pull emits.
        rebuilt[0] = 0;
        SwipeRefreshLayout usage = dashboard.findViewById(ResourceIds.swipeRefreshUsage);
        Session.pull(usage);
        Host.runUntil(() -> !usage.isRefreshing(), 15000);
        // The observer is removed before the assert, so a failure leaves nothing attached to the
        // shared view model.
        model.getPlans().removeObserver(counter);
        assertEquals(1, rebuilt[0]);
        Drawer.open(dashboard); // J7 after J11: the drawer still opens once a line's detail was left
    }

    @Test
    public void lineOpenedWhileTheListRefreshesShowsItsOwnUsage() throws Exception {
        MyTingActivity dashboard = Session.signIn(METER);
        await(dashboard, ResourceIds.myTingDataMax, "of 5 GB");
        dashboard.findViewById(ResourceIds.viewUsageDetail).performClick();
        Host.runUntil(() -> dashboard.findViewById(ResourceIds.usageSubscriptionRecyclerView) != null, 2000);
        // Rows are captured before the pull so the tap hits the rows on screen while the refresh
        // is still under way.
        List<View> lines = rows(dashboard.findViewById(ResourceIds.usageSubscriptionRecyclerView), 3);
        Session.pull(dashboard.findViewById(ResourceIds.usageSubscriptionsSwipeRefresh));
        // Riley's line, while the list's refresh is under way
        lines.stream().filter(line -> texts(line).contains("Riley")).findFirst().get().performClick();

        // This is real time, not looper time: the server answers on its own threads, so the
        // refresh's answer arrives during the sleep.
        Thread.sleep(2000);   // the refresh is answered while the line's screen is still opening
        // Holding the server object's monitor blocks any server work that synchronizes on the same
        // object until the block ends, which keeps the line's own answer back while the page is
        // checked.
        synchronized (BackendServer.start()) {   // and the server is slow to answer for the line
            Host.runUntil(() -> false, 1000);
            // Until the line's answer arrives, the Data page must not show 5.0 GB; on failure the
            // message lists every text shown.
            assertFalse(texts(page(dashboard, 0)).toString(), texts(page(dashboard, 0)).contains("5.0 GB"));
        }
        // Once the lock is released, the line's own figure must arrive.
        Host.runUntil(() -> texts(page(dashboard, 0)).contains("3.0 GB"), 15000);
        assertShows(page(dashboard, 0), "Total data used", "3.0 GB");
    }

    @Test
    public void failedFirstLoadShowsTheErrorAndRetryAsksTheServiceAgain() {
        SplashActivity splash = Session.launch();
        Session.submit(splash, Session.EMAIL, Session.PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so the poll skips earlier starts
        // until it finds the dashboard's; the array keeps the match for use outside the lambda.
        Host.runUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && MyTingActivity.class.getName().equals(started[0].getComponent().getClassName()), 15000);
        // Resetting the server before the dashboard is built makes the dashboard's first usage
        // load fail.
        BackendServer.start().reset();   // the server forgets the session before the dashboard loads
        MyTingActivity dashboard = Robolectric.buildActivity(MyTingActivity.class, started[0]).setup().get();

        Dialog[] error = new Dialog[1];
        String warning = dashboard.getString(R.string.warning);
        Host.runUntil(() -> (error[0] = dialog(warning, android.app.AlertDialog.class)) != null, 15000);
        assertNotNull("error dialog", error[0]);
        // The progress layout must be hidden once the error shows, not left spinning behind the
        // dialog.
        assertEquals(View.GONE, dashboard.findViewById(ResourceIds.llProgress).getVisibility());
        tap(error[0], dashboard.getString(R.string.btnRetry));
        // Idling the main looper runs the Retry click's handlers; the retry is a service start,
        // and the next started service intent must carry the usage action.
        shadowOf(Looper.getMainLooper()).idle();
        Intent retry = shadowOf(app).getNextStartedService();
        assertEquals("com.ixderex.dashboard.GET_USAGE", retry.getAction());
    }

    // ---- the screen as the user reads and touches it ------------------------------------------

    private static void await(MyTingActivity dashboard, int id, String expected) {
        // Polls until the view exists and shows the text, then asserts, so a timed-out wait still
        // fails with both the expected and the actual text.
        Host.runUntil(() -> dashboard.findViewById(id) != null
                && expected.equals(Session.text(dashboard, id)), 15000);
        assertEquals(expected, Session.text(dashboard, id));
    }

    /** The text views shown under root, in order. */
    private static List<TextView> shown(View root) {
        // Walks the tree depth first, parent before children, so texts come in layout order;
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree adds
        // nothing even though it is still walked.
        List<TextView> out = new ArrayList<>();
        if (root instanceof TextView && root.isShown()) {
            out.add((TextView) root);
        }
        // The instanceof test in the loop condition makes a leaf view skip the loop.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(shown(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // Only visible text views are collected; one with empty text still adds an empty string.
        shown(root).forEach(view -> out.add(view.getText().toString()));
        return out;
    }

    private static void assertShows(View root, String... expected) {
        // containsAll ignores order and any extra texts; the full list is the failure message.
        assertTrue(texts(root).toString(), texts(root).containsAll(Arrays.asList(expected)));
    }

    /** The list's rows once it holds this many. */
    private static List<View> rows(RecyclerView list, int count) {
        // The count must match exactly; a recycler holds only laid-out rows as children, so a
        // count larger than fits on screen would never be reached.
        Host.runUntil(() -> list.getChildCount() == count, 15000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        // The assert turns a timed-out wait into a failure that reports both counts.
        assertEquals(count, rows.size());
        return rows;
    }

    /** The view of the line detail's tab page at this position (Data, Talk, Text). */
    private static View page(MyTingActivity dashboard, int position) {
        // The tag is "f" plus the position; the result is null while that page has no fragment or
        // no view yet, which callers poll on.
        Fragment page = dashboard.getSupportFragmentManager().findFragmentByTag("f" + position);
        return page == null ? null : page.getView();
    }

    /** The showing dialog of this type that shows this text, or null. */
    private static Dialog dialog(String text, Class<? extends Dialog> type) {
        // The app shows both platform and appcompat AlertDialogs, so the type decides between
        // dialogs with the same text.
        return dialogs(text).stream().filter(type::isInstance).findFirst().orElse(null);
    }

    /** The showing dialogs that show this text, oldest first. */
    private static List<Dialog> dialogs(String text) {
        List<Dialog> out = new ArrayList<>();
        // getShownDialogs also keeps dialogs that have since been dismissed, so isShowing filters
        // those out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                out.add(dialog);
            }
        }
        return out;
    }

    private static void tap(Dialog dialog, String label) {
        // Buttons are TextViews, so the label is matched among the dialog window's shown text
        // views; the first exact match is clicked, and no match fails the test.
        shown(dialog.getWindow().getDecorView()).stream().filter(view -> label.contentEquals(view.getText()))
                .findFirst().orElseThrow(() -> new AssertionError("no " + label)).performClick();
    }
}
