/*
 * Drives the app as a user would under Robolectric. launch boots and resets Host, then starts
 * SplashActivity from the launcher intent. submit fills and sends the login form. next waits for
 * the app to start a given activity, then builds it from that intent, since Robolectric records
 * started intents without creating the activities. signIn chains these to reach MyTingActivity,
 * and the other helpers imitate touch, pull-to-refresh and reading text. Every wait goes through
 * Host.runUntil with a time-out.
 */
package com.ixderex.dashboard;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixderex.dashboard.start.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the app as its user runs it, from the launcher, against the backend replacement. */
final class Session {
    static final String EMAIL = "alex@example.com";
    /**
     * The same password is sent for every email passed to signIn or signInKeepingController.
     */
    static final String PASSWORD = "correct-horse-1";

    private Session() {
    }

    /** Boots the host and opens the launcher's login form (ExpiredActivity opens in front of it). */
    static SplashActivity launch() {
        // reset is called on every launch, so each sign-in starts from a fresh Host state even
        // within one test.
        Host.boot().reset();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // A never-true condition lets 100 ms pass, so the launcher's start-up work runs before the
        // form is used.
        Host.runUntil(() -> false, 100);
        return splash;
    }

    /** Types into the login form and taps Log in. */
    static void submit(SplashActivity splash, String email, String password) {
        ((EditText) splash.findViewById(R.id.editTingUsername)).setText(email);
        ((EditText) splash.findViewById(R.id.editTingPassword)).setText(password);
        splash.findViewById(R.id.btnLogin).performClick();
    }

    /** The next activity the app starts within the time-out, opened as the system would. */
    static <T extends Activity> T next(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        // Intents for other classes are taken off the queue and dropped while polling, so an
        // earlier unrelated start can never satisfy a later call.
        Host.runUntil(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(type.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        }, 15000);
        // A time-out fails with the missing activity's simple name instead of a later
        // NullPointerException.
        assertNotNull("the app opened no " + type.getSimpleName(), started[0]);
        // setup takes the new activity through create, start and resume, so its views exist when
        // it is returned.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Signs in with the given account and returns the screen the app opens after login. */
    static com.ixderex.dashboard.redesign.activity.MyTingActivity signIn(String email) {
        SplashActivity splash = launch();
        submit(splash, email, PASSWORD);
        return next(com.ixderex.dashboard.redesign.activity.MyTingActivity.class);
    }

    /** Signs in as signIn does, keeping the dashboard's controller to recreate the screen. */
    static ActivityController<com.ixderex.dashboard.redesign.activity.MyTingActivity> signInKeepingController(String email) {
        submit(launch(), email, PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        // Non-matching intents are consumed as in next, but the controller is returned still set
        // up, so tests can drive the dashboard's lifecycle further.
        Host.runUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && com.ixderex.dashboard.redesign.activity.MyTingActivity.class.getName().equals(started[0].getComponent().getClassName()), 15000);
        return Robolectric.buildActivity(com.ixderex.dashboard.redesign.activity.MyTingActivity.class, started[0]).setup();
    }

    /** Taps the list's row at this adapter position, as a finger does. */
    static void tap(RecyclerView list, int position) {
        // Waits up to 5 seconds for the row at this position to be bound to a view holder.
        Host.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the list, which matches the coordinates the list's
        // own dispatchTouchEvent expects. This gives the row's centre point.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and, 50 ms later, an up at the same point form a tap, which the list routes to
        // the row's click handling.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets 100 ms pass so whatever the click starts can run before the caller checks.
        Host.runUntil(() -> false, 100);
    }

    /** The user's pull on the list: the refresh listener the screen set. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // SwipeRefreshLayout exposes no getter for its listener, so the private mListener field is
        // read by reflection. Renaming that field breaks this helper.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is set first, as a real pull shows it, before the screen's refresh listener
        // runs.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    static String text(Activity activity, int id) {
        // Throws if the view is missing or is not a TextView; use the null-returning helpers when
        // polling.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
