/*
 * Lets the user view and change two notification flags, one for the account and one for marketing,
 * and keeps them in step with the cloud through the update service. onResume registers a receiver
 * and asks for the cloud status. When the status arrives, the local flags are refreshed unless
 * edits are pending, and the preferences fragment is shown; the fragment reads and writes the
 * flags through getPreference and setPreference. Any change marks a write as pending, so pressing
 * back starts a cloud save instead of closing. The saved broadcast copies the flags into
 * AccountManager, stores them and finishes, and a 401 on any broadcast relaunches the splash
 * screen to re-authorize.
 */
package com.ixderex.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixderex.dashboard.fragment.AccountPreferencesFragment;
import com.ixderex.dashboard.fragment.PreferenceListeners;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.service.TingUpdateService;

import java.net.HttpURLConnection;

public class AccountPreferencesActivity extends TingBaseActivity implements PreferenceListeners.AccountPrefsListener {

	/**
	 * Working copies of the two flags. They are what the fragment shows and what a save sends, and
	 * they reach AccountManager only once the save is confirmed.
	 */
	private Boolean accountNotifications = true;
	private Boolean marketingNotifications = false;
	/**
	 * Also kept in the saved instance state, so pending edits survive the activity being
	 * recreated.
	 */
	private Boolean writeToTing = false;	// only write data when a setting is changed

	/**
	 * Keys shared with the fragment through getPreference and setPreference.
	 * accountNotificationsKey is also the saved-state key for the account flag.
	 */
	public static String globalNotificationsKey = "global_notifications";
	public static String accountNotificationsKey = "account_notifications";

	// cloud status loaded, saved or logged out
	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// do this only if there aren't any errors and we have access to the update service class
			AccountManager accountManager = AccountManager.getInstance();
			TingUpdateService updateService = accountManager.getUpdateService();

			/**
			 * handle any errors
			 */

			if (intent.hasExtra("error") || (updateService == null))
			{
				AccountManager.logError(3, "AccountPreferencesActivity", "Received error: " + updateService + "/" + intent.hasExtra("error"));

				// errorCode defaults to 0 when absent, so only an explicit 401 takes the
				// re-authorization path.
				if (intent.getIntExtra("errorCode", 0) == HttpURLConnection.HTTP_UNAUTHORIZED)
				{
					// 401 - relaunch the intro activity
					Intent splashIntent = new Intent(context, SplashActivity.class);
					splashIntent.putExtra("reAuthorize", true);
					startActivity(splashIntent);
				}
				else
				{
					// fall back to a generic message
					String errorMsg = intent.getStringExtra("error");
					if ((errorMsg == null) || errorMsg.isEmpty())
						errorMsg = context.getString(R.string.error_service);

					// The action is passed on so the retry in showErrorDialog knows what to
					// repeat. CLOUD_STATUS_READY fetches again, and any other action saves again.
					showErrorDialog(errorMsg, intent.getAction());
					setViewVisible(false, R.id.llPrefsProgress);
				}
				return;
			}


			/**
			 * Handle the different cases
			 */

			// saved OK
			if (intent.getAction().equals("com.ixderex.dashboard.CLOUD_STATUS_SAVED"))
			{
				String alertMsg = activity.getString(R.string.preferences_saved);
				Toast.makeText(activity, alertMsg, Toast.LENGTH_SHORT).show();
				// The flags are written to AccountManager and persisted only after the save
				// broadcast, so a failed save leaves the stored preferences as they were.
				accountManager.setReceiveAccountNotifications(accountNotifications);
				accountManager.setReceiveGlobalNotifications(marketingNotifications);
				accountManager.savePreferences(activity);

				activity.finish();
			}

			// logged out
			else if (intent.getAction().equals("com.ixderex.dashboard.AUTH_LOGOUT"))
			{
				goToSplash();
			}

			// cloud status loaded
			else
			{
				// Each load replaces the local values with AccountManager's copy, unless unsaved
				// edits are pending.
				if (writeToTing == false)
				{
					accountNotifications = accountManager.getReceiveAccountNotifications();
					marketingNotifications = accountManager.isReceiveGlobalNotifications();
				}

				// A new fragment is built on every load so it reads the current values again
				// through getPreference.
				showPreferencesFragment();
			}
		}
	};


    /**
     * Returns true when a sync was started, so onBackPressed waits for CLOUD_STATUS_SAVED instead
     * of closing. With a write pending and the update service not bound yet, the service error is
     * shown and its retry sends the write again.
     */
    private boolean saveChanges() {

    	if (writeToTing == false)	// nothing changed
    		return false;

    	TingUpdateService updateService = AccountManager.getInstance().getUpdateService();
    	if (updateService == null)
    	{
    		showErrorDialog(getString(R.string.error_service), "com.ixderex.dashboard.CLOUD_STATUS_SAVED");
    		return true;
    	}
    	updateService.startCloudStatusSave(accountNotifications, marketingNotifications);
    	return true;
    }

	    /**
     * put the preferences fragment into its container
     */
    private void showPreferencesFragment() {

        // Create a new Fragment to be placed in the activity layout
        AccountPreferencesFragment firstFragment = new AccountPreferencesFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace, not add, so repeated status loads never stack fragments in the container.
        fragmentTransaction.replace(R.id.preferences_fragment_container, firstFragment);
        fragmentTransaction.commit();

		setViewVisible(false, R.id.llPrefsProgress);
    }


	private void requestCloudStatus() {

		TingUpdateService updateService =AccountManager.getInstance().getUpdateService();
		if (updateService == null)
		{
			// With no bound service, the fetch goes through the refresh service and binding
			// starts. setUnbindOnPause is told whether binding succeeded.
			Bundle alertData = new Bundle();
			startRefreshService("com.ixderex.dashboard.GET_CLOUD_STATUS", alertData);

			boolean updateAvailable = AccountManager.getInstance().bindUpdateService(this);
			setUnbindOnPause(updateAvailable);

		} else
			updateService.startCloudStatusFetch();

		// visually indicate the request
		setViewVisible(true, R.id.llPrefsProgress);
	}

	public void goToSplash()
	{
		Intent intent = new Intent(this, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@Override
	public void onLogout() {

		AccountManager accountManager = AccountManager.getInstance();

		TingUpdateService updateService = accountManager.getUpdateService();
		if (updateService != null) {
			setViewVisible(true, R.id.llPrefsProgress);
			updateService.startLogout();
		}
	}

	@Override
	public void onBackPressed() {

		if (saveChanges() == false)
			super.onBackPressed();
	}


	/**
	 * Returns the Boolean for either known key and null for any other key; getPreference passes
	 * that null through.
	 */
	public Object getSettingValue(String key)
	{
		if (key.equals(accountNotificationsKey))
			return accountNotifications;
		else if (key.equals(globalNotificationsKey))
			return marketingNotifications;

		return null;
	}

	@Override
	public Boolean getPreference(String key)
	{
		return (Boolean)getSettingValue(key);
	}

	@Override
	public void setPreference(String key, Object value)
	{
		// Unknown keys are ignored and do not mark a write as pending. The value must be a
		// Boolean, or the cast throws ClassCastException.
		if (key.equals(accountNotificationsKey))
		{
			accountNotifications = (Boolean)value;
			markWritePending();
		}
		else if (key.equals(globalNotificationsKey))
		{
			marketingNotifications = (Boolean)value;
			markWritePending();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state)
	{
		state.putBoolean(accountNotificationsKey, accountNotifications);
		// The marketing flag is saved under its own name rather than globalNotificationsKey, and
		// restoreState must read back the same three names.
		state.putBoolean("marketing_notifications", marketingNotifications);
		state.putBoolean("write_to_ting", writeToTing);

		super.onSaveInstanceState(state);
	}

	public void restoreState(Bundle state)
	{
		// getBoolean returns false for a missing key, so a bundle without these entries clears
		// both flags and the pending write.
		accountNotifications = state.getBoolean(accountNotificationsKey);
		marketingNotifications = state.getBoolean("marketing_notifications");
		writeToTing = state.getBoolean("write_to_ting");
	}

	public void markWritePending()
	{
		writeToTing = true;
	}

	public void showErrorDialog(String msg, String action)
	{
		Handler.Callback onclick = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {

				// The retry chosen here mirrors the action of the failed broadcast: a failed load
				// fetches again, and anything else saves again.
				if (action.equals("com.ixderex.dashboard.CLOUD_STATUS_READY"))
					requestCloudStatus();
				else
					saveChanges();
				return true;
			}
		};

		showAlert(activity, getString(R.string.warning), msg, onclick, true);
	}


	/** Activity lifecycle
	 *
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Saved state wins over AccountManager, so edits made before the activity was recreated
		// are kept rather than reloaded.
		if (savedInstanceState != null)
			restoreState(savedInstanceState);
		else
		{
			AccountManager accountManager = AccountManager.getInstance();
			accountNotifications = accountManager.getReceiveAccountNotifications();
			marketingNotifications = accountManager.isReceiveGlobalNotifications();
		}

		initActionBar(R.layout.account_preferences);
		setActionBarTitleText(null);	// no title

		configureActionBar(true, true);
	}

    @Override
    protected void onResume() {
        super.onResume();

        trackScreen(getString(R.string.gcm_account_preferences));

		setActionBarTitleText(getString(R.string.navigation_settings));

		// register a broadcast receiver here in order to track any service requests

		IntentFilter intentFilter = new IntentFilter("com.ixderex.dashboard.CLOUD_STATUS_READY");
		intentFilter.addAction("com.ixderex.dashboard.CLOUD_STATUS_SAVED");
		intentFilter.addAction("com.ixderex.dashboard.AUTH_LOGOUT");

		// Registered in onResume and unregistered in onPause. The two calls must stay paired,
		// because unregistering a receiver that is not registered throws IllegalArgumentException.
		ContextCompat.registerReceiver(this, statusReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// The request is sent after the receiver is registered, so its reply cannot arrive
		// unheard.
		requestCloudStatus();
    }

	@Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(statusReceiver);
	}

}
