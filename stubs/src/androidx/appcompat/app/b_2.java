// Stand-in for ActionBarDrawerToggle: the code names it by this obfuscated name; hands on to
// ActionBarDrawerToggle (b = onDrawerClosed, d = onDrawerOpened, j = setDrawerIndicatorEnabled,
// m = syncState, f = onConfigurationChanged, g = onOptionsItemSelected,
// l = setToolbarNavigationClickListener).
package androidx.appcompat.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

public class b_2 extends ActionBarDrawerToggle {
    public b_2(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
               int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        b(drawerView);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        d(drawerView);
    }

    public void b(View drawerView) {
        super.onDrawerClosed(drawerView);
    }

    public void d(View drawerView) {
        super.onDrawerOpened(drawerView);
    }

    public void j(boolean enable) {
        setDrawerIndicatorEnabled(enable);
    }

    public void m() {
        syncState();
    }

    public void f(Configuration newConfig) {
        onConfigurationChanged(newConfig);
    }

    public boolean g(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    public void l(View.OnClickListener onToolbarNavigationClickListener) {
        setToolbarNavigationClickListener(onToolbarNavigationClickListener);
    }
}
