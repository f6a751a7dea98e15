/*
 * Checks the support screen against the backend test server: today's hours and status, dialling,
 * the help-desk ticket page and live chat. Two more tests check BusinessHours directly, formatting
 * the hours text and deciding open or closed in New York time.
 */
package com.ixderex.dashboard;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.BusinessHours;
import com.ixderex.dashboard.redesign.activity.MyTingActivity;
import com.ixderex.dashboard.start.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: contact support from the drawer: hours, call us, a ticket and live chat in the web view. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Test
    public void supportShowsHoursDialsAndOpensTicketAndChat() throws Exception {
        MyTingActivity dashboard = Session.signIn(Session.EMAIL);
        // today the support line is open all day (its hours on the server, in New York time)
        SimpleDateFormat day = new SimpleDateFormat("MMM dd", Locale.US);
        // The days map is keyed by month and day in New York time, so today's key is formatted in
        // that zone.
        day.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        // Making today open all day gives "Open now" and "24 hours" at whatever hour the test
        // runs.
        BackendServer.start().data("work_hours").getJSONObject("mobile_support")
                .getJSONObject("days").put(day.format(new Date()), "00:00-24:00");

        Drawer.tap(dashboard, "Support");
        ContactActivity contact = Session.next(ContactActivity.class);
        View chat = contact.findViewById(R.id.btnLiveChat);
        // The chat button appears only after the hours have loaded, so its visibility is used as
        // the signal to read the texts.
        assertTrue(Host.runUntil(() -> chat.getVisibility() == View.VISIBLE, 15000));
        assertEquals("Open now", Session.text(contact, R.id.txtSupportStatus1));
        assertEquals("Hours: 24 hours", Session.text(contact, R.id.txtSupportHours1));
        assertEquals("1-555-555-0100", Session.text(contact, R.id.txtSupportNumber1));

        Drawer.lastStarted();
        contact.findViewById(R.id.llSupportContact1).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Action and data are joined into one string, so a failure shows both.
        assertEquals(Intent.ACTION_DIAL + " tel:15555550100", dial.getAction() + " " + dial.getDataString());

        // the ticket page, signed in to the help desk with the server's link
        String ticketPage = "https://help\\.support\\.example/access/jwt\\?jwt=[\\w-]+\\.[\\w-]+\\.[\\w-]+"
                + "&return_to=https://help\\.support\\.example/requests/new";
        contact.findViewById(R.id.btnOpenTroubleTicket).performClick();
        VisitWebsiteActivity ticket = Session.next(VisitWebsiteActivity.class);
        String url = loaded(ticket);
        // The URL must match the pattern, which needs a three-part token and a return address
        // pointing at the new-request page.
        assertTrue(url, url.matches(ticketPage));
        Drawer.tapNavigationButton(ticket); // the up arrow
        assertTrue(ticket.isFinishing());

        // back on this screen, a second ticket (the link was used) while the help desk is slow:
        // the page waits for a new link, its window resized meanwhile; then the page with it
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        ActivityController<VisitWebsiteActivity> waiting;
        // Everything that must happen before the new link arrives, including the window resize, is
        // done inside the block on the server object.
        synchronized (BackendServer.start()) {
            // Pausing and resuming the contact screen acts out the user's return to it.
            host.callActivityOnPause(contact);
            host.callActivityOnResume(contact);
            Drawer.lastStarted();
            contact.findViewById(R.id.btnOpenTroubleTicket).performClick();
            waiting = Robolectric.buildActivity(VisitWebsiteActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            // A configuration change with an unchanged copy of the current settings acts out the
            // window being resized while the page waits.
            waiting.configurationChange(new Configuration(waiting.get().getResources().getConfiguration()));
        }
        FrameLayout frame = waiting.get().findViewById(R.id.webViewPlaceholder);
        // The wait needs a single web view in the placeholder that has been given a URL.
        Host.runUntil(() -> frame.getChildCount() == 1
                && shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl() != null, 15000);
        String second = loaded(waiting.get());
        assertTrue(second, second != null && second.matches(ticketPage));
        // the page loads (the calls of a device's web engine), then the user leaves and is back
        WebView web = (WebView) frame.getChildAt(0);
        WebViewClient engine = shadowOf(web).getWebViewClient();
        // Robolectric's web view does not call its client, so the test makes the start and finish
        // calls a real engine would.
        engine.onPageStarted(web, second, null);
        engine.onPageFinished(web, second);
        waiting.pause().resume();
        // After the pause and resume, no dialog shows, so the loaded page is not sent back to wait
        // for a link.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no wait for a link again
        assertEquals(second, loaded(waiting.get()));

        // The chat button still belongs to the contact screen, which stayed open under the pages
        // above it.
        chat.performClick();
        VisitWebsiteActivity liveChat = Session.next(VisitWebsiteActivity.class);
        assertEquals(AccountManager.liveChatUrl(), loaded(liveChat));
    }

    /** The hours line: minutes go before AM/PM; closed and all-day days; a date beats its weekday. */
    @Test
    public void businessHoursText() throws Exception {
        BusinessHours hours = new BusinessHours();
        // Friday and Saturday have hours, Sunday is "Off", and one date has an all-day entry.
        hours.load(new JSONObject("{\"mobile_support\": {"
                + "\"weekdays\": {\"fr\": \"08:00-17:30\", \"sa\": \"12:15-20:00\", \"su\": \"Off\"},"
                + "\"days\": {\"Dec 25\": \"00:00-24:00\"}}}"));
        SimpleDateFormat est = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // A fixed EST zone keeps each parsed time on the intended day.
        est.setTimeZone(TimeZone.getTimeZone("EST"));
        // Whole hours drop their ":00" and minutes go before AM or PM, so 17:30 becomes "5:30PM".
        assertEquals("8AM - 5:30PM", hours.getHoursText("mobile_support", est.parse("2026-03-06 10:00")));
        assertEquals("12:15PM - 8PM", hours.getHoursText("mobile_support", est.parse("2026-03-07 10:00")));
        // An "Off" day gives an empty string, not a text.
        assertEquals("", hours.getHoursText("mobile_support", est.parse("2026-03-08 10:00")));
        // The date's all-day entry is used instead of its weekday's hours.
        assertEquals("24 hours", hours.getHoursText("mobile_support", est.parse("2026-12-25 10:00")));
    }

    /** In summer the support line keeps New York's clock: open, closed and the day's hours. */
    @Test
    public void supportHoursFollowDaylightTime() throws Exception {
        BusinessHours hours = new BusinessHours();
        hours.load(BackendServer.start().data("work_hours")); // weekdays 7AM - 10PM, Saturdays 9AM - 5:30PM
        SimpleDateFormat newYork = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        newYork.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        // 07:30 falls within the weekday hours, which are read as New York's daylight time in
        // summer.
        assertTrue(hours.isOpenAt("mobile_support", newYork.parse("2026-07-06 07:30"))); // a Monday
        assertFalse(hours.isOpenAt("mobile_support", newYork.parse("2026-07-06 22:30")));
        // Just after midnight, New York time, is still the Saturday, so the Saturday hours are
        // shown.
        assertEquals("9AM - 5:30PM", hours.getHoursText("mobile_support", newYork.parse("2026-07-04 00:30")));
    }

    /** The URL the screen's web view was given. */
    private static String loaded(VisitWebsiteActivity screen) {
        FrameLayout frame = screen.findViewById(R.id.webViewPlaceholder);
        // The placeholder must hold exactly one web view; a second one would mean the page was
        // built twice.
        assertEquals(1, frame.getChildCount());
        return shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl();
    }
}
