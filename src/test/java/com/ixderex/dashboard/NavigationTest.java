/*
 * Signs in and drives the dashboard's navigation drawer through the shared Drawer helper. It
 * checks the drawer's row labels, and that Back closes the drawer without finishing the activity.
 * Billing and Dashboard swap a fragment inside MyTingActivity, while Devices, Alerts and Support
 * start separate activities. The toolbar's settings item starts AccountPreferencesActivity. Every
 * screen change is confirmed by polling through Host.runUntil or Drawer.settle rather than by an
 * immediate check.
 */
package com.ixderex.dashboard;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.ixderex.dashboard.billing3.BillingFragment;
import com.ixderex.dashboard.redesign.activity.MyTingActivity;
import com.ixderex.dashboard.start.Host;
import com.ixderex.dashboard.usage.UsageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J7: the navigation drawer, the settings menu item and Back on an open drawer. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void drawerAndSettingsOpenEachScreen() {
        MyTingActivity dashboard = Session.signIn(Session.EMAIL);
        DrawerLayout drawer = Drawer.open(dashboard);
        assertEquals(Arrays.asList("Dashboard", "Devices", "Billing", "Alerts", "Support"), Drawer.labels(dashboard));
        // Back is sent while the drawer is open, so it has to close the drawer; the isFinishing
        // check proves the activity itself survived.
        dashboard.onBackPressed();
        assertTrue(Drawer.settle(dashboard, () -> !drawer.isDrawerVisible(GravityCompat.START)));
        assertFalse(dashboard.isFinishing());

        Drawer.tap(dashboard, "Billing");
        assertTrue(shows(dashboard, BillingFragment.class));
        Drawer.tap(dashboard, "Dashboard");
        assertTrue(shows(dashboard, UsageFragment.class));

        Drawer.lastStarted();
        Drawer.tap(dashboard, "Devices");
        assertEquals(DevicesActivity.class.getName(), Drawer.lastStarted());
        Drawer.tap(dashboard, "Alerts");
        assertEquals(ManageAlertsActivity.class.getName(), Drawer.lastStarted());
        Drawer.tap(dashboard, "Support");
        assertEquals(ContactActivity.class.getName(), Drawer.lastStarted());

        // The settings item is fired through the toolbar's own menu here, not through the shadow's
        // clickMenuItem as in the other tests.
        Drawer.toolbar(dashboard.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.menu_settings, 0);
        assertEquals(AccountPreferencesActivity.class.getName(), Drawer.lastStarted());
    }

    /** Whether MyTingActivity comes to show a section of this type (the drawer's swap run). */
    private static boolean shows(MyTingActivity dashboard, Class<? extends Fragment> type) {
        // Polls for up to 5 seconds. isInstance is false for null, so an empty container or a
        // fragment of the old type keeps the loop waiting. The view check makes the wait last
        // until the new fragment has actually created its layout.
        return Host.runUntil(() -> {
            Fragment shown = dashboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return type.isInstance(shown) && shown.getView() != null;
        }, 5000);
    }
}
