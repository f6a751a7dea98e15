/*
 * Watches the whole process's lifecycle, and each time the app comes to the foreground it opens
 * the expired screen once a fixed cutoff has passed. It also offers a check for an earlier cutoff
 * and a flag saying whether the shutdown notice was dismissed, for other code to query.
 */
package com.ixderex.dashboard;

import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.Calendar;
import java.util.Date;

public class DashboardApplication extends Application implements LifecycleEventObserver {

    /**
     * true once the given date has passed
     */
    public static Boolean isPastFebruary17()
    {
        Calendar since = Calendar.getInstance();
        // Calendar months are zero-based constants, and set leaves the milliseconds from
        // getInstance in place. The cutoff is in the device's local time zone.
        since.set(2023, Calendar.FEBRUARY, 17, 00, 00, 00);
        Date thisDate = since.getTime();

        // Strictly after, so the exact cutoff instant still counts as not passed.
        return (new Date()).after(thisDate);
    }

    /**
     * Set once the user has dismissed the shutdown notice shown from the February 17 date on.
     * Nothing sets it yet, so the notice keeps showing.
     */
    private static boolean shutdownNoticeDismissed = false;

    public static Boolean isShutdownNoticeDismissed()
    {
        return shutdownNoticeDismissed;
    }

    public static Boolean isPastFebruary28()
    {
        Calendar since = Calendar.getInstance();
        since.set(2023, Calendar.FEBRUARY, 28, 00, 00, 00);
        Date thisDate = since.getTime();

        return (new Date()).after(thisDate);
    }

    private void redirectIfExpired()
    {
        if (DashboardApplication.isPastFebruary28())
        {
            Intent intent = new Intent(getApplicationContext(), ExpiredActivity.class);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME)
            redirectIfExpired();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // ProcessLifecycleOwner sends ON_RESUME when the app as a whole returns to the foreground,
        // not for each activity, so the check runs once per return.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }
}
