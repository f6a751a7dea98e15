/*
 * Tests the legacy usage screens end to end against the test backend. These are the tabbed usage
 * overview, one line's records per kind, one record's detail, and the menus that lead away from
 * them. Every test reaches the screens through openUsage: it signs in, then leaves and re-enters
 * the app so that the login screen opens UsageActivity. From there, openLine picks a tab and taps
 * a line's row to reach UsageDetailActivity. Assertions read laid-out rows through rowText, ring
 * views' private fields through reflection, and the started-activity queue through started, which
 * discards every start it passes over. Some tests edit the server's account JSON first, so the
 * screens load the changed data.
 */
package com.ixderex.dashboard;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixderex.dashboard.model.usage.FeatureTiers.FeatureType;
import com.ixderex.dashboard.start.Host;
import com.ixderex.dashboard.ui.Item;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J18, J19: the legacy usage screens, as the app opens them: the login screen, resumed with a live
 * session and a loaded page, opens UsageActivity; a line opens UsageDetailActivity, a record
 * UsageDetailItemActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class LegacyUsageTest {

    /** J18: rings, banner, feature list, lines per feature, bill header, amount due, opt-in. */
    @Test
    public void usageTabsShowTheAccount() throws Exception {
        UsageActivity usage = openUsage();

        // The opt-in question is shown in the latest alert dialog, with its text in the dialog's
        // custom title view; exactly one view there must carry it.
        AlertDialog optIn = ShadowAlertDialog.getLatestAlertDialog();
        ArrayList<View> question = new java.util.ArrayList<>();
        shadowOf(optIn).getCustomTitleView().findViewsWithText(question,
                usage.getString(R.string.dialog_marketing_optin), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, question.size());
        // Answering yes must change the account on the backend, so the wait polls the server's
        // flag for up to 15 s.
        optIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("Yes opts in at the backend", Host.runUntil(LegacyUsageTest::marketing, 15000));

        long end = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(BackendServer.start().account(Session.EMAIL)
                .getJSONObject("billing_period").getString("to_date")).getTime();
        // Whole days from now to the start of the period's end date, rounded up. For example, an
        // end 36 hours away gives ceil(1.5) = 2.
        int days = (int) Math.ceil((end / 1000 - System.currentTimeMillis() / 1000) / 86400.0);
        // Chooses the expected header from the day count: 1 gives the tomorrow text, 0 the today
        // text, and any other count the general text with the plural form of the count.
        String header = days == 1 ? usage.getString(R.string.billEndingTomorrow) : days == 0
                ? usage.getString(R.string.billEndingToday) : usage.getString(R.string.billEnding,
                usage.getResources().getQuantityString(R.plurals.numDays, days, days));
        assertEquals(header, Session.text(usage, R.id.txtBillOverview));
        // 55 min (S $3) + 3 msg (S $3) + 350 MB (M $10) + $1.50 extras + $13.50 charges
        assertEquals("$31.00", shadowOf(usage).getOptionsMenu().getItem(0).getTitle().toString());

        // Tab 0 is the combined page, with the three rings and the feature list.
        View all = page(usage, 0);
        assertEquals("$3", ring(all, R.id.usageIndicatorMin));
        assertEquals("$3", ring(all, R.id.usageIndicatorMsg));
        assertEquals("$10", ring(all, R.id.usageIndicatorMb));
        assertEquals(View.GONE, all.findViewById(R.id.unlimitedMessage).getVisibility());
        RecyclerView features = all.findViewById(R.id.usageList);
        // Feature rows run minutes, messages, megabytes, so row 2 is data and row 1 carries the
        // messages tier.
        assertEquals("55 Minutes", rowText(features, 0, R.id.devListTitle));
        assertEquals("350 Megabytes", rowText(features, 2, R.id.devListTitle));
        assertEquals("S(0-100)", rowText(features, 1, R.id.devListUsage));

        // Page 1 is the voice tab, which lists the account's lines.
        RecyclerView voice = page(usage, 1).findViewById(R.id.deviceList);
        assertEquals("Alex", rowText(voice, 1, R.id.devListTitle));
        assertEquals("8 Minutes", rowText(voice, 2, R.id.devListUsage));
        // Tapping the data feature row must switch to the fourth tab, whose page is index 3.
        Session.tap(features, 2);
        assertEquals(UsageActivity.TAB_FOURTH.intValue(), usage.tabsFragment.getSelectedTab());
        RecyclerView data = page(usage, 3).findViewById(R.id.deviceList);
        assertEquals("300 Megabytes", rowText(data, 1, R.id.devListUsage));

        // The bill header opens BillingActivity; started fails if no such start is queued.
        usage.findViewById(R.id.llBillOverview).performClick();
        started(BillingActivity.class);
    }

    /** J18's pull to refresh: what changed on the server shows, and the spinner stops. */
    @Test
    public void pullToRefreshShowsWhatChangedOnTheServer() throws Exception {
        UsageActivity usage = openUsage();
        JSONObject call = BackendServer.start().account(Session.EMAIL).getJSONObject("usage")
                .getJSONArray("minutes").getJSONObject(0);
        // Raises the first minutes record on the server by 100, so the refreshed total must read
        // 155 where the first load read 55.
        call.put("minutes", call.getInt("minutes") + 100);
        View all = page(usage, 0);
        SwipeRefreshLayout swipe = all.findViewById(R.id.refresh_usage_list);
        Session.pull(swipe);
        RecyclerView features = all.findViewById(R.id.usageList);
        // Waits up to 15 s for the spinner to stop and the list to hold rows again.
        Host.runUntil(() -> !swipe.isRefreshing() && features.getChildCount() > 0, 15000);
        assertEquals("155 Minutes", rowText(features, 0, R.id.devListTitle));
    }

    /** J19: one line's records by kind, one record's detail, the line spinner, device options. */
    @Test
    public void lineRecordsAndOneRecord() {
        UsageDetailActivity detail = openLine(Session.EMAIL, "Voice", "Alex");
        RecyclerView calls = page(detail, 0).findViewById(R.id.usageActionList);
        // Row 0 of a record list is the billing-period heading and counts as an item, so the three
        // items are the heading and two calls.
        assertEquals("Dec 1 - Dec 31, 2026", rowText(calls, 0, R.id.title));
        assertEquals(3, calls.getAdapter().getItemCount());
        assertEquals("Dec 2, 2026 09:15 (12:00)", rowText(calls, 1, R.id.call_date));
        selectTab(detail, "Text");
        assertEquals("Received from: 1 555 555 0199",
                rowText(page(detail, 1).findViewById(R.id.usageActionList), 2, R.id.message_details));

        // The action bar spinner lists the account's lines. Picking another line's label starts a
        // new detail screen for it instead of reloading this one.
        Spinner lines = detail.findViewById(R.id.action_bar_spinner);
        for (int i = 0; i < lines.getCount(); i++) {
            if (((Item) lines.getItemAtPosition(i)).getLabel().equals("1 555 555 0102")) {
                lines.setSelection(i);
            }
        }
        // 100 ms lets the selection listener run before the started activity is read.
        Host.runUntil(() -> false, 100);
        // The new screen is for subscription 102, while this screen's device options must still
        // point at 101.
        assertEquals(102, started(UsageDetailActivity.class).getIntExtra("subscriptionId", 0));
        assertDeviceOptions(detail, 101);

        selectTab(detail, "Voice");
        // Row 1 is the first call, just below the period heading.
        Session.tap(calls, 1);
        UsageDetailItemActivity item = Session.next(UsageDetailItemActivity.class);
        RecyclerView rows = item.findViewById(R.id.usageDetail);
        // The detail rows load after the activity starts, so up to 2 s is allowed for them.
        Host.runUntil(() -> rows.getChildCount() > 0, 2000);
        assertEquals("To", rowText(rows, 0, R.id.action));
        assertEquals("12/02/2026 @ 09:15", rowText(rows, 0, R.id.date));
        assertEquals("12:00", rowText(rows, 2, R.id.details));
        assertDeviceOptions(item, 101);
    }

    /** An unlimited plan: its banner over the rings, unlimited rings and feature rows. */
    @Test
    public void unlimitedPlanShowsItsBanner() {
        UsageActivity usage = openUsage("unlimited@example.com");
        View all = page(usage, 0);
        assertEquals(usage.getString(R.string.unlimited_15_banner), Session.text(usage, R.id.unlimitedMessage));
        // The ring's private unlimited flag is read by reflection.
        assertTrue(ReflectionHelpers.<Boolean>getField(all.findViewById(R.id.usageIndicatorMin), "unlimited"));
        assertEquals(usage.getString(R.string.unlimited),
                rowText(all.findViewById(R.id.usageList), 0, R.id.devListUsage));
    }

    /** A flex plan's data rings show how much of the block of data being used is gone. */
    @Test
    public void flexPlanRingsShowTheBlockInUse() {
        UsageActivity usage = openUsage("flex@example.com");
        View all = page(usage, 0);
        assertEquals(usage.getString(R.string.freedompop_flex_banner), Session.text(usage, R.id.unlimitedMessage));
        // 1200 MB used, in the first block of the XL tier's 2048 MB
        assertEquals(1200 / 2048f, ReflectionHelpers.<Float>getField(all.findViewById(R.id.usageIndicatorMb), "usage"),
                0.001f);
        // The data tab's single ring must show the same fraction as the combined page's data ring,
        // 1200 / 2048 ≈ 0.586.
        selectTab(usage, "Data");
        assertEquals(1200 / 2048f, ReflectionHelpers.<Float>getField(page(usage, 3).findViewById(R.id.usageIndicator),
                "usage"), 0.001f);
    }

    /** J19: a charged record scrolled into a reused row shows its charge icon, on each tab. */
    @Test
    public void chargedRecordsShowTheirIconInReusedRows() throws Exception {
        UsageActivity usage = openUsage();
        JSONObject records = BackendServer.start().account(Session.EMAIL).getJSONObject("usage");
        // For each record kind, this appends 40 uncharged copies of the first record and then one
        // charged copy. The charged record is then last of 42, and it must scroll into a row view
        // recycled from an uncharged one.
        for (String kind : new String[] {"minutes", "messages", "megabytes"}) {
            org.json.JSONArray all = records.getJSONArray(kind);
            String free = all.getJSONObject(0).toString();   // Alex's, without a charge
            for (int i = 0; i < 40; i++) {
                all.put(new JSONObject(free));
            }
            all.put(new JSONObject(free).put("extra_charges", 0.5));
        }
        UsageDetailActivity detail = openLine(usage, "Voice", "Alex");
        String[] tabs = {"Voice", "Text", "Data"};
        int[] icons = {R.id.imgMinExtraCharges, R.id.imgMessagesDollar, R.id.imgMegabytesDollar};
        for (int t = 0; t < tabs.length; t++) {
            selectTab(detail, tabs[t]);
            // The page index t must follow the strip's order, which the tabs array lists.
            RecyclerView list = page(detail, t).findViewById(R.id.usageActionList);
            int last = list.getAdapter().getItemCount() - 1;
            // Scrolls 200 px at a time until the last position has a view holder, for at most 100
            // steps (20000 px).
            for (int i = 0; i < 100 && list.findViewHolderForAdapterPosition(last) == null; i++) {
                list.scrollBy(0, 200);
            }
            assertEquals(tabs[t], View.VISIBLE,
                    list.findViewHolderForAdapterPosition(last).itemView.findViewById(icons[t]).getVisibility());
        }
    }

    /** Each tab of a line sends its own record type, and the record opens as that kind. */
    @Test
    public void eachTabOpensItsKindOfRecord() {
        // Pairs each tab title with the record type its records must carry, in the order the tabs
        // appear.
        assertTabsOpenTheirRecords(Session.EMAIL, "Data", new String[] {"Voice", "Text", "Data"},
                FeatureType.FEATURE_MINUTES, FeatureType.FEATURE_MESSAGES, FeatureType.FEATURE_MEGABYTES);
    }

    /** The same with NG plans, whose tabs run data, talk, text and have no combined tab. */
    @Test
    public void ngTabsOpenTheirKindOfRecord() {
        assertTabsOpenTheirRecords("robin@example.com", "Data", new String[] {"Data", "Talk", "Text"},
                FeatureType.FEATURE_MEGABYTES, FeatureType.FEATURE_MINUTES, FeatureType.FEATURE_MESSAGES);
    }

    private static void assertTabsOpenTheirRecords(String email, String from, String[] tabs, FeatureType... types) {
        // Opens the line from the overview's tab named by from; the detail screen's own tabs are
        // then walked by position.
        UsageDetailActivity detail = openLine(email, from, "1 555 555 0102");
        for (int t = 0; t < tabs.length; t++) {
            selectTab(detail, tabs[t]);
            RecyclerView records = page(detail, t).findViewById(R.id.usageActionList);
            // More than one child means a record is laid out below the period heading.
            Host.runUntil(() -> records.getChildCount() > 1, 2000);
            Session.tap(records, 1);
            Intent opened = started(UsageDetailItemActivity.class);
            // The tab title is the assertion message, so a failure names the tab.
            assertEquals(tabs[t], types[t], opened.getSerializableExtra("recordType"));
            // Robolectric only records a started activity, so the recorded intent is built into
            // the item screen here.
            UsageDetailItemActivity item = Robolectric.buildActivity(UsageDetailItemActivity.class, opened).setup().get();
            RecyclerView rows = item.findViewById(R.id.usageDetail);
            Host.runUntil(() -> rows.getChildCount() > 1, 2000);
            // Maps each type to the title row 1 of the detail must show: minutes to the call
            // title, messages to the message title, and any other type to the data title.
            int title = types[t] == FeatureType.FEATURE_MINUTES ? R.string.lblUsageCall
                    : types[t] == FeatureType.FEATURE_MESSAGES ? R.string.lblUsageMessage : R.string.lblUsageData;
            assertEquals(tabs[t], item.getString(title), rowText(rows, 1, R.id.title));
        }
    }

    // ---- the user's way there -------------------------------------------------------------

    /**
     * Signs in from the launcher and leaves the app while the account's page loads; back in the
     * app, the login screen resumes with the session and opens the usage tabs.
     */
    private static UsageActivity openUsage() {
        return openUsage(Session.EMAIL);
    }

    private static UsageActivity openUsage(String email) {
        Host.boot().reset();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // 100 ms lets work queued by the launch run before the form is submitted.
        Host.runUntil(() -> false, 100);
        Session.submit(splash.get(), email, Session.PASSWORD);
        // The AUTH_READY broadcast marks the sign-in as done. sent scans every broadcast recorded
        // so far, so one sent before the wait also counts.
        assertTrue(Host.runUntil(() -> sent("AUTH_READY"), 15000));
        // Pausing and stopping the login screen stands for the user leaving the app while the
        // account's page loads.
        splash.pause().stop();
        // USAGE_READY must arrive while the screen is stopped, before the user comes back.
        assertTrue(Host.runUntil(() -> sent("USAGE_READY"), 15000));
        // Coming back through restart and resume is what makes the login screen open
        // UsageActivity.
        splash.restart().resume();
        UsageActivity usage = Session.next(UsageActivity.class);
        // 300 ms for the usage tabs to create and lay out their pages.
        Host.runUntil(() -> false, 300);
        return usage;
    }

    /** From the usage tabs: the tab, then the line's row. */
    private static UsageDetailActivity openLine(String email, String tab, String line) {
        return openLine(openUsage(email), tab, line);
    }

    private static UsageDetailActivity openLine(UsageActivity usage, String tab, String line) {
        selectTab(usage, tab);
        // The page index comes from the tab now selected, so it follows whatever selectTab
        // clicked.
        RecyclerView lines = page(usage, usage.tabsFragment.getSelectedTab()).findViewById(R.id.deviceList);
        // Only laid-out rows are searched; the row whose title equals the line is tapped.
        for (int i = 0; i < lines.getChildCount(); i++) {
            TextView title = lines.getChildAt(i).findViewById(R.id.devListTitle);
            if (title != null && title.getText().toString().equals(line)) {
                Session.tap(lines, i);
            }
        }
        UsageDetailActivity detail = Session.next(UsageDetailActivity.class);
        View progress = detail.findViewById(R.id.llProgress);
        // Waits up to 15 s for the progress panel to go and for the selected tab's page to exist,
        // then allows 300 ms more for layout.
        Host.runUntil(() -> progress.getVisibility() == View.GONE && detail.tabsFragment
                .getTabFragment(detail.tabsFragment.getSelectedTab()).getView() != null, 15000);
        Host.runUntil(() -> false, 300);
        return detail;
    }

    private static void assertDeviceOptions(android.app.Activity activity, int subscriptionId) {
        // The device options item must start DevicePreferencesActivity for this subscription.
        shadowOf(activity).clickMenuItem(R.id.menu_device_options);
        assertEquals(subscriptionId, started(DevicePreferencesActivity.class).getIntExtra("subscriptionId", 0));
    }

    // ---- small helpers ----------------------------------------------------------------------

    private static boolean sent(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Actions are matched with the app's package prefix added, so callers pass only the
            // short name.
            if (("com.ixderex.dashboard." + action).equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static boolean marketing() {
        try {
            // runUntil takes a BooleanSupplier, which cannot throw checked exceptions, so the JSON
            // failure is rethrown unchecked. A missing flag reads as false.
            return BackendServer.start().account(Session.EMAIL).optBoolean("receive_marketing_notifications");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app started of this class (permission requests and others passed). */
    private static Intent started(Class<?> type) {
        Application app = RuntimeEnvironment.getApplication();
        // Each start read here is removed from the queue, so starts of other classes before the
        // match are lost to later calls.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null;
                intent = shadowOf(app).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError("the app opened no " + type.getSimpleName());
    }

    private static void selectTab(UsageActivityBase activity, String title) {
        ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches, ignoring case, every view whose text contains the title, and
        // the first match is clicked.
        activity.findViewById(R.id.sliding_tabs).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // 300 ms for the chosen page to be created and laid out.
        Host.runUntil(() -> false, 300);
    }

    private static View page(UsageActivityBase activity, int tab) {
        // Null when the tab's fragment has not created its view yet.
        return activity.tabsFragment.getTabFragment(tab).getView();
    }

    private static String ring(View page, int id) {
        // The ring's label text is read from its private titleLabel field.
        return ReflectionHelpers.getField(page.findViewById(id), "titleLabel");
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // findViewByPosition returns only laid-out rows, so the position must be on screen; the
        // class's tall h1200dp screen keeps more rows laid out.
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id))
                .getText().toString();
    }
}
