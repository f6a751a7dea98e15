/*
 * Signs in with an account other than Session.EMAIL, whose drawer lists four rows with no Alerts.
 * Support sits one row higher than in NavigationTest, yet still starts ContactActivity.
 */
package com.ixderex.dashboard;

import com.ixderex.dashboard.redesign.activity.MyTingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * J7's NG branch (own class: a sign-in lives the process long, one process per class): no Alerts
 * row, and Support, a row up, still opens ContactActivity (rows keep their ids).
 */
@RunWith(RobolectricTestRunner.class)
public class NgNavigationTest {

    @Test
    public void ngPlanDrawerHasNoAlerts() {
        MyTingActivity dashboard = Session.signIn("robin@example.com");
        Drawer.open(dashboard);
        assertEquals(Arrays.asList("Dashboard", "Devices", "Billing", "Support"), Drawer.labels(dashboard));
        Drawer.lastStarted();
        Drawer.tap(dashboard, "Support");
        assertEquals(ContactActivity.class.getName(), Drawer.lastStarted());
    }
}
