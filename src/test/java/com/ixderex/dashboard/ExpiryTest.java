/*
 * Checks that the launcher intent resolves to SplashActivity, and that bringing that activity up
 * shows the login form while the app also starts ExpiredActivity. setup() takes the activity
 * through create, start and resume. After that, the first entry in the application's queue of
 * started activities must be ExpiredActivity.
 */
package com.ixderex.dashboard;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.ixderex.dashboard.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launcher shows the login form, and the process's ON_RESUME opens ExpiredActivity. */
@RunWith(RobolectricTestRunner.class)
public class ExpiryTest {

    @Test
    public void launcherShowsLoginAndForegroundOpensExpired() {
        Host.boot();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertEquals(View.VISIBLE, splash.findViewById(R.id.llMDNDialogWrap).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btnLogin).getVisibility());
        // Only the first start queued after the launch is checked, so any other start queued
        // before it fails the test.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ExpiredActivity.class.getName(), next.getComponent().getClassName());
    }
}
