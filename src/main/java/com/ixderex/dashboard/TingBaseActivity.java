/*
 * Provides a shared activity base that builds a toolbar, a navigation drawer and a content frame,
 * then routes drawer taps, spinner picks and dialog buttons to the Handler.Callback of an ItemList
 * or ErrorDialog. Subclasses are expected to call initActionBar from onCreate after
 * super.onCreate, because drawer setup and dialogs use the activity field and analytics set there.
 * Shared singletons from AccountManager carry preferences, granted features and rationale state
 * between screens. It also wraps fragment transactions, runtime permission requests, input error
 * styling and analytics logging.
 */
package com.ixderex.dashboard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixderex.dashboard.adapter.ActionBarAdapter;
import com.ixderex.dashboard.adapter.MenuAdapter;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.service.TingUpdateService;
import com.ixderex.dashboard.ui.ErrorDialog;
import com.ixderex.dashboard.ui.Item;
import com.ixderex.dashboard.ui.ItemList;
import com.ixderex.dashboard.ui.NavigationMenus;
import com.ixderex.dashboard.ui.SwipeTouchListener;

/**
 * Base class for activities with a toolbar and a navigation drawer.
*/
public abstract class TingBaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate and used as the context for drawer setup, the spinner fallback and
     * permission dialogs, so those paths only work after onCreate has run.
     */
    protected Activity activity;
    protected ActionBarDrawerToggle drawerToggle;
    protected Toolbar toolbar;
    protected DrawerLayout drawerLayout;
    protected RecyclerView drawerList;
    protected ActionBarAdapter drawerAdapter;
    protected LinearLayoutManager drawerLayoutManager;
    /**
     * Holds whichever dialog showDialog or showAlert created last; each call replaces the
     * reference.
     */
    protected AlertDialog alertDialog = null;
    protected AlertDialog fatalErrorDialog = null;

    /**
     * Read only by getActionBarLayout during initActionBar, so setProminentActionBar has an effect
     * only when called before that.
     */
    private boolean prominentActionBar;
    /**
     * When true, onPause unbinds the update service held by AccountManager; off unless a subclass
     * calls setUnbindOnPause(true).
     */
    private boolean unbindOnPause = false;
    /**
     * Guards requestPermissionWithRationale against stacking rationale dialogs; it is set after
     * the dialog is shown and cleared when its button callback runs.
     */
    private Boolean permissionDialogShowing = false;
    /**
     * Created in onCreate; the logging and tracking methods dereference it, so calling them
     * earlier throws a NullPointerException.
     */
    private FirebaseAnalytics analytics;

    /**
     * Setting a background drawable makes the view take the drawable's padding, so the current
     * padding is saved first and put back afterwards to keep text alignment unchanged when
     * switching between normal and error styles.
     */
    private void setEditTextBackground(TextInputEditText editText, int resId) {
        int paddingLeft = editText.getPaddingLeft();
        int paddingTop = editText.getPaddingTop();
        int paddingRight = editText.getPaddingRight();
        int paddingBottom = editText.getPaddingBottom();

        editText.setBackground(ResourcesCompat.getDrawable(getResources(), resId, null));
        editText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Picks the root layout passed to setContentView; both layouts must contain the toolbar,
     * drawer and content_frame ids that initActionBar looks up.
     */
    private int getActionBarLayout() {
        if (prominentActionBar)
            return R.layout.prominent_action_bar;
        else
            return R.layout.actionbar;
    }

    /**
     * Uses the view's window token to close the soft keyboard; a null view or a missing input
     * service makes this a no-op.
     */
    protected void hideKeyboard(View v) {
        if (v == null)
            return;

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void setProminentActionBar(boolean value) {
        prominentActionBar = value;
    }

    /**
     * Adapter position 0 is not a menu entry and is ignored; other positions are shifted down by
     * one, so a tap at position 3 looks up menu entry 2. If that entry's id already equals the
     * selected index nothing happens, otherwise the id is sent as arg1 to the menu's callback and
     * the drawer closes.
     */
    protected void onDrawerItemSelected(View view, int position) {
        if (position == 0)
            return;

        position--;

        ItemList menu = drawerAdapter.getMenu();
        int index = menu.getItemId(position);
        if (menu.getSelectedIndex() == index)
            return;

        Message message = new Message();
        message.arg1 = menu.getItemId(position);
        drawerAdapter.getMenu().getItemCallback().handleMessage(message);

        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * Starts TingUpdateService with the given action and a refresh flag set to true; caller extras
     * are merged afterwards, so an extra with the same key replaces the flag.
     */
    public void startRefreshService(String action, Bundle extras) {
        Intent intent = new Intent(action, null, this, TingUpdateService.class);
        intent.putExtra("com.ixderex.dashboard.ACTION_REFRESH", true);

        if (extras != null)
            intent.putExtras(extras);

        this.startService(intent);
    }

    /**
     * Adds the transaction to the back stack, so the back button restores the previous fragment;
     * addFragment below does not do this.
     */
    public void replaceFragment(Fragment fragment, int container) {
        FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();
        trans.replace(container, fragment);
        trans.addToBackStack("");
        trans.commit();
    }

    /**
     * Creates the toolbar spinner once and finds it by id on later calls, so repeated calls only
     * change the selection. The callback receives the chosen item's id in arg1, not its position,
     * and 0 when the adapter returns no item.
     */
    protected void setupActionBarSpinner(ItemList itemList) {
        final Item[] items = itemList.getItems();
        int selectedIndex = itemList.getSelectedIndex();
        final Handler.Callback callback = itemList.getItemCallback();

        Spinner actionBarSpinner = (Spinner)toolbar.findViewById(R.id.action_bar_spinner);
        if (actionBarSpinner == null) {
            // The adapter and callback are captured by the listener below, so a reused spinner
            // keeps the items and callback from the call that created it.
            MenuAdapter adapter = new MenuAdapter(this, items);

            Context context;
            // The action bar's themed context gives the spinner toolbar styling; without an action
            // bar it falls back to the activity.
            if (getSupportActionBar() != null)
                context = getSupportActionBar().getThemedContext();
            else
                context = activity;

            actionBarSpinner = new Spinner(context);
            actionBarSpinner.setId(R.id.action_bar_spinner);
            actionBarSpinner.setAdapter(adapter);
            actionBarSpinner.setOnItemSelectedListener(
                new android.widget.AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(android.widget.AdapterView<?> adapterView,
                                               View view, int position, long l)
                    {
                        Message message = new Message();
                        Item item = adapter.getItem(position);
                        message.arg1 = (item != null) ? item.getId() : 0;
                        callback.handleMessage(message);
                    }

                    @Override
                    public void onNothingSelected(android.widget.AdapterView<?> adapterView)
                    {
                    }
                });

            toolbar.addView(actionBarSpinner);
        }

        // The second argument turns off the selection animation; selectedIndex is used as a
        // spinner position here.
        actionBarSpinner.setSelection(selectedIndex, false);
    }

    public void setActionBarTitleRes(int titleId) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(titleId);
    }

    public void setActionBarTitleText(String str) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(str);
    }

    /**
     * Replaces the whole toolbar content with a fixed view: title, home and up buttons are hidden
     * and the drawer is locked closed. A null view leaves everything unchanged; drawerToggle and
     * drawerLayout must already exist, which initActionBar ensures.
     */
    protected void setActionBarCustomView(View v)
    {
        if (v != null) {
            // display a fixed view
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowCustomEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeButtonEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayUseLogoEnabled(false);
                getSupportActionBar().setCustomView(v);
            }

            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Must run after setContentView so the drawer ids exist. Both taps and long presses on a row
     * go through onDrawerItemSelected, while swipes are ignored.
     */
    protected void setupDrawer() {
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerList = (RecyclerView)findViewById(R.id.left_drawer);
        drawerList.addOnItemTouchListener(
                new SwipeTouchListener(activity, drawerList, new SwipeTouchListener.SwipeListener() {
                    @Override
                    public void onSwipe() {
                    }

                    @Override
                    public void onItemClick(View view, int i) {
                        onDrawerItemSelected(view, i);
                    }

                    @Override
                    public void onItemLongClick(View view, int i) {
                        onDrawerItemSelected(view, i);
                    }
                }));

        // Set the adapter for the drawer list view
        ItemList menu = NavigationMenus.buildNavigationMenu(activity);
        // The adapter is given empty strings and 0 for its other constructor arguments; the menu
        // itself comes from NavigationMenus.
        drawerAdapter = new ActionBarAdapter(menu, "", "", 0);
        drawerList.setAdapter(drawerAdapter);

        drawerLayoutManager = new LinearLayoutManager(this);
        drawerList.setLayoutManager(drawerLayoutManager);
    }

    /**
     * Only records the index; onDrawerItemSelected compares against it to skip re-selecting the
     * current entry.
     */
    public void selectDrawerItem(int index) {
        drawerAdapter.getMenu().setSelectedIndex(index);
    }

    /**
     * Inflating with attachToRoot false and adding the result by hand lets content_frame supply
     * layout parameters for the inflated root.
     */
    protected void addContentLayout(int layoutRes) {
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup contentFrame = (ViewGroup)findViewById(R.id.content_frame);
        contentFrame.addView(inflater.inflate(layoutRes, contentFrame, false));
    }

    /**
     * Depends on drawerLayout already being set by setupDrawer. A non-null toolbar becomes the
     * action bar and gets a drawer toggle whose state is synced at once so the hamburger icon
     * shows the drawer's current state.
     */
    protected Toolbar setupToolbar(Toolbar toolbar)
    {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.actionbar_text));
            toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.actionbar_text));

            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }
            };
            drawerLayout.addDrawerListener(drawerToggle);

            drawerToggle.syncState();
        }
        else {
            drawerLayout.addDrawerListener(null);
        }
        return toolbar;
    }

    /**
     * Builds the dialog against the given activity and keeps it in alertDialog so it can be
     * reached later.
     */
    protected void showDialog(Activity activity, ErrorDialog builder)
    {
        this.alertDialog = builder.createDialog(activity);
        this.alertDialog.show();
    }

    /**
     * The single button gets no label and runs buttonCallback; displaySecondaryOption decides
     * whether the negative button is shown.
     */
    protected void showAlert(Activity activity, String title, String message, Handler.Callback buttonCallback, boolean displaySecondaryOption)
    {
        ErrorDialog builder = new ErrorDialog();
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeEnabled(displaySecondaryOption);
        builder.setRetryButton(null, buttonCallback);

        this.alertDialog = builder.createDialog(activity);
        this.alertDialog.show();
    }

    /**
     * An id of zero or less skips the lookup and does nothing; the found view is cast to
     * LinearLayout, and hidden views use GONE so they take no space.
     */
    public void setViewVisible(boolean visible, int id) {
        LinearLayout viewLayout = null;
        if (id > 0)
            viewLayout = (LinearLayout)findViewById(id);

        if (visible) {
            if (viewLayout != null)
                viewLayout.setVisibility(View.VISIBLE);
        }
        else {
            if (viewLayout != null)
                viewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Steps must run in this order: the root layout provides the toolbar and drawer views,
     * setupDrawer sets drawerLayout for the toggle, and the screen's own layoutRes is inflated
     * into content_frame last. Returns the toolbar so subclasses can customise it.
     */
    protected Toolbar initActionBar(int layoutRes) {
        setContentView(getActionBarLayout());
        toolbar = (Toolbar)findViewById(R.id.actionbar_toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.actionbar_text));
        toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.actionbar_text));

        setupDrawer();
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);

        drawerToggle.syncState();

        addContentLayout(layoutRes);

        return toolbar;
    }

    /**
     * Sends one analytics event named by the firebase_error string resource, with screen_name and
     * error as parameters.
     */
    protected void logErrorEvent(String screenName, String msg) {
        Bundle extra = new Bundle();
        extra.putString("screen_name", screenName);
        extra.putString("error", msg);
        analytics.logEvent(getString(R.string.firebase_error), extra);
    }

    protected void logEvent(String id, Bundle extra) {
        analytics.logEvent(id, extra);
    }

    /**
     * A ClassCastException from setCurrentScreen is caught and only logged, so screen tracking
     * never crashes the activity.
     */
    protected void trackScreen(String screen) {
        try {
            analytics.setCurrentScreen(this, screen, null);
        } catch (java.lang.ClassCastException ex) {
            Log.e("TingBaseActivity", "Failed to initialize GA tracker");
        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when it is closed or missing does normal back
        // navigation happen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The toggle is null until initActionBar or setupToolbar runs, so it is checked before
        // being told about the change.
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Preferences are loaded before the analytics user id is read from AccountManager, so the
        // id reflects the saved account.
        activity = this;

        AccountManager manager = AccountManager.getInstance();
        manager.loadPreferences(this);

        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setUserId(manager.getUserId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Settings opens the preferences screen, but the result still comes from the superclass,
        // so handling continues there.
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(getApplicationContext(), AccountPreferencesActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with setUnbindOnPause; the service stays bound through pauses unless a subclass
        // opts in.
        if (unbindOnPause) {
            AccountManager.getInstance().unbindUpdateService(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a first result of granted adds feature 1; other codes and
        // denials are ignored here.
        if (requestCode == 1 &&
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AccountManager manager = AccountManager.getInstance();
            manager.addFeature(1);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    protected void addFragment(Fragment fragment, int container) {
        FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();
        trans.add(container, fragment);
        trans.commit();
    }

    /**
     * The request code doubles as the feature id given to AccountManager. Already granted adds the
     * feature at once; otherwise either a rationale dialog is shown (only for READ_CONTACTS) or
     * the system prompt is requested directly.
     */
    public void requestPermission(String permission, int requestCodeFeature) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // permission not granted yet
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                if (permission.equals(Manifest.permission.READ_CONTACTS))
                    requestPermissionWithRationale(permission, requestCodeFeature, getString(R.string.permission_read_contacts));
            }
            else {
                // request the permission
                ActivityCompat.requestPermissions(this, new String[]{permission},
                        requestCodeFeature);
            }
        }
        else {
            // permission has already been granted
            AccountManager manager = AccountManager.getInstance();
            manager.addFeature(requestCodeFeature);
        }
    }

    /**
     * Hides and empties the txtError view inside the layout and restores the normal input
     * background.
     */
    protected void clearInputError(TextInputLayout textInputLayout, int id) {
        TextView txtError = (TextView)textInputLayout.findViewById(R.id.txtError);
        if (txtError != null) {
            txtError.setText(null);
            txtError.setVisibility(View.GONE);
        }
        setInputBackground(textInputLayout, id);
    }

    /**
     * Applies the normal rounded background to the edit text with the given id; a missing view is
     * skipped.
     */
    protected void setInputBackground(TextInputLayout textInputLayout, int id) {
        TextInputEditText editText = (TextInputEditText)textInputLayout.findViewById(id);
        if (editText != null) {
            setEditTextBackground(editText, R.drawable.input_rounded);
        }
    }

    protected void setNavigationUp(boolean value)
    {
        configureActionBar(value, true);
    }

    /**
     * True shows an up arrow whose click calls onBackPressed and can lock the drawer closed; false
     * restores the drawer icon and always unlocks the drawer. syncState redraws the navigation
     * icon after either change. Requires drawerToggle and drawerLayout from initActionBar.
     */
    protected void configureActionBar(boolean value, boolean lockDrawer)
    {
        if (value) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }

            if (lockDrawer)
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        else {
            drawerToggle.setDrawerIndicatorEnabled(true);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeButtonEnabled(false);
            }

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        drawerToggle.syncState();
    }

    protected void setUnbindOnPause(boolean enabled) {
        unbindOnPause = enabled;
    }

    /**
     * Returns without a dialog if one is already showing or AccountManager says this request
     * code's rationale was shown before. The shown flag is stored as soon as the dialog opens, so
     * the rationale appears at most once per code as tracked by AccountManager, even if the user
     * never taps OK.
     */
    public void requestPermissionWithRationale(final String permission, final int requestCodeFeature, String rationale) {
        AccountManager manager = AccountManager.getInstance();
        if (permissionDialogShowing || manager.isRationaleShown(requestCodeFeature))
            return;

        Handler.Callback callback = new Handler.Callback() {
            public boolean handleMessage(Message msg)
            {
                // Runs when OK is tapped: the system permission prompt is requested and the guard
                // flag is cleared.
                ActivityCompat.requestPermissions(activity, new String[] {permission},
                        requestCodeFeature);
                permissionDialogShowing = false;
                return true;
            }
        };

        ErrorDialog builder = new ErrorDialog();
        builder.setTitle(getString(R.string.notice));
        builder.setMessage(rationale);
        builder.setNegativeEnabled(false);
        builder.setRetryButton(getString(R.string.btnOk), callback);

        showDialog(activity, builder);
        permissionDialogShowing = true;
        manager.setRationaleShown(requestCodeFeature);

    }

    /**
     * Switches the edit text to the error background and shows msg in the layout's txtError view;
     * either view may be missing and is then skipped.
     */
    protected void showInputError(TextInputLayout textInputLayout, int id, String msg) {
        TextInputEditText editText = (TextInputEditText)textInputLayout.findViewById(id);
        TextView txtError = (TextView)textInputLayout.findViewById(R.id.txtError);

        if (editText != null) {
            setEditTextBackground(editText, R.drawable.input_rounded_error);
        }

        if (txtError != null) {
            txtError.setText(msg);
            txtError.setVisibility(View.VISIBLE);
        }
    }
}
