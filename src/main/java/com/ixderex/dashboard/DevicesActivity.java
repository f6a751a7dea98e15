/*
 * Shows the account's devices in a pull-to-refresh list and opens DevicePreferencesActivity for an
 * active device with an active subscription. onResume registers deviceListReceiver for
 * DEVICE_LIST_READY. It then either reads the device list from the bound TingUpdateService or
 * starts a GET_DEVICE_LIST refresh and binds the service. The receiver and onResume both call
 * showDevices, but only once the list reports itself sorted. On HTTP 401 the user is sent to
 * SplashActivity for re-authorisation; other errors show an alert whose retry restarts the
 * refresh.
 */
package com.ixderex.dashboard;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixderex.dashboard.adapter.DeviceListAdapter;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.Device;
import com.ixderex.dashboard.model.DeviceList;
import com.ixderex.dashboard.service.TingUpdateService;
import com.ixderex.dashboard.ui.SwipeTouchListener;

import java.net.HttpURLConnection;

public class DevicesActivity extends TingBaseActivity {
    private SwipeRefreshLayout refreshLayout;
    /**
     * Taken from the update service, and shown only when isSorted returns true.
     */
    private DeviceList deviceListModel;
    private RecyclerView devicesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(R.layout.devices);
        setTitle(R.string.navigation_title_devices);
        selectDrawerItem(1);
        initViews();
        requestPermission(Manifest.permission.READ_CONTACTS, 1);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu_usage_dtl, menu);
        // Reuses the usage detail menu without its device options item.
        menu.removeItem(R.id.menu_device_options);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the swipe spinner and requests a new list; the result comes back through
     * deviceListReceiver.
     */
    private void refreshDevices() {
        refreshLayout.setRefreshing(true);
        Bundle b = new Bundle();
        startRefreshService("com.ixderex.dashboard.GET_DEVICE_LIST", b);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver only runs while the screen is
        // in the foreground.
        unregisterReceiver(this.deviceListReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen(getString(R.string.gcm_device_list));
        IntentFilter intentFilter = new IntentFilter("com.ixderex.dashboard.DEVICE_LIST_READY");
        ContextCompat.registerReceiver(this, this.deviceListReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        TingUpdateService updateService = AccountManager.getInstance().getUpdateService();
        if (updateService == null) {
            refreshDevices();
            boolean res = AccountManager.getInstance().bindUpdateService(this);
            setUnbindOnPause(res);
        } else {
            deviceListModel = updateService.getDevices();
        }
        // A missing or unsorted list is not shown; the receiver shows it when a later broadcast
        // delivers a sorted one.
        if (deviceListModel != null && deviceListModel.isSorted()) {
            showDevices();
        }
    }

    /**
     * Also treats an unbound service as an error, since the list can only be read from the
     * service.
     */
    private BroadcastReceiver deviceListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TingUpdateService updateService = AccountManager.getInstance().getUpdateService();
            if (intent.hasExtra("error") || updateService == null) {
                Intent reAuthorize;
                // 0 when the extra is absent, which takes the default branch.
                int code = intent.getIntExtra("errorCode", 0);
                switch (code) {
                    // An HTTP 401 starts SplashActivity with reAuthorize set instead of showing an
                    // error.
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        reAuthorize = new Intent(activity, SplashActivity.class);
                        reAuthorize.putExtra("reAuthorize", true);
                        startActivity(reAuthorize);
                        break;
                    default:
                        String errorText = intent.getStringExtra("error");
                        // Falls back to the generic service error text when the broadcast gives
                        // none or an empty one.
                        if (errorText == null || errorText.isEmpty()) {
                            errorText = context.getString(R.string.error_service);
                        }
                        showError(errorText);
                        setViewVisible(false, R.id.llDevicesProgress);
                        break;
                }
            } else {
                deviceListModel = updateService.getDevices();
                if (deviceListModel != null && deviceListModel.isSorted()) {
                    showDevices();
                }
            }
        }
    };

    /**
     * Replaces the adapter on every call, so the list always reflects the latest model. With 0
     * devices the no-results text is shown and the refresh layout is hidden.
     */
    private void showDevices() {
        DeviceListAdapter adapter = new DeviceListAdapter(this, deviceListModel.getDevices());
        devicesList.setAdapter(adapter);
        refreshLayout.setRefreshing(false);
        setNoResultsVisible(deviceListModel.getDeviceCount() == 0);
        setViewVisible(false, R.id.llDevicesProgress);
    }

    public void showError(String errorMsg) {
        // The retry callback restarts GET_DEVICE_LIST, whose result again reaches
        // deviceListReceiver.
        Handler.Callback retry = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Bundle b = new Bundle();
                startRefreshService("com.ixderex.dashboard.GET_DEVICE_LIST", b);
                return true;
            }
        };
        this.showAlert(activity, getString(R.string.warning), errorMsg, retry, true);
    }

    /**
     * Used for both click and long click. Only an active device whose subscription is also active
     * opens preferences, with the subscription id that DevicePreferencesActivity needs to be
     * non-zero. Any other case, including an exception thrown by these checks, ends in a toast
     * naming the device.
     */
    private void openDevicePreferences(int position) {
        DeviceListAdapter adapter = (DeviceListAdapter)devicesList.getAdapter();
        Device device = adapter.getItem(position);
        if (device == null) {
            return;
        }
        try {
            if (device.isActive() && device.getSubscription() != null && device.getSubscription().isActive()) {
                Intent intent = new Intent(activity, DevicePreferencesActivity.class);
                intent.putExtra("subscriptionId", device.getSubscription().getSubscriptionId());
                startActivity(intent);
                return;
            }
        } catch (Exception e) {
        }
        String errorText = String.format(activity.getString(R.string.error_device_not_active), device.getName());
        Toast.makeText(activity, errorText, Toast.LENGTH_SHORT).show();
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_devices);
        devicesList = findViewById(R.id.devicesList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        devicesList.setLayoutManager(linearLayoutManager);
        // onSwipe does nothing; pull-to-refresh handles refreshing.
        devicesList.addOnItemTouchListener(new SwipeTouchListener(this, devicesList, new SwipeTouchListener.SwipeListener() {
            @Override
            public void onItemLongClick(View view, int i) {
                openDevicePreferences(i);
            }

            @Override
            public void onItemClick(View view, int i) {
                openDevicePreferences(i);
            }

            @Override
            public void onSwipe() {
            }
        }));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDevices();
            }
        });
    }

    /**
     * The two views exclude each other: either the no-results text or the list is visible.
     */
    private void setNoResultsVisible(boolean isVisible) {
        TextView tv = (TextView) findViewById(R.id.devicesNoResults);
        if (isVisible) {
            tv.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }
}
