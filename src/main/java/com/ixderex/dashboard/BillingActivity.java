/*
 * Shows billing details for the default billing page held by the update service. onResume
 * registers a receiver for usage updates. If the service is not bound yet, it asks the refresh
 * service for usage and binds the service; otherwise it takes the cached default page. The detail
 * progress is hidden once a page is held. Errors show an alert whose retry repeats the usage
 * request, and a 401 relaunches the splash screen for re-authorization.
 */
package com.ixderex.dashboard;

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

import androidx.core.content.ContextCompat;

import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.usage.BillingAccount;
import com.ixderex.dashboard.service.TingUpdateService;

import java.net.HttpURLConnection;

public class BillingActivity extends TingBaseActivity {

	/**
	 * Current default billing page. It is null until the service provides one, and the receiver
	 * replaces it on each broadcast.
	 */
	private BillingAccount usage;

	// was the data model updated?
	private BroadcastReceiver usageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			TingUpdateService updateService = AccountManager.getInstance().getUpdateService();

			// The general progress view is hidden for every broadcast, whether or not it reports
			// an error.
			setViewVisible(false, R.id.llProgress);

			/**
			 * handle any errors
			 */

			if (intent.hasExtra("error") || (updateService == null))
			{
				if (intent.getIntExtra("errorCode", 0) == HttpURLConnection.HTTP_UNAUTHORIZED)
				{
					// 401 - relaunch the intro activity
					Intent splashIntent = new Intent(activity, SplashActivity.class);
					splashIntent.putExtra("reAuthorize", true);
					startActivity(splashIntent);
				}
				else
				{
					// fall back to a generic message
					String errorMsg = intent.getStringExtra("error");
					if ((errorMsg == null) || errorMsg.isEmpty())
						errorMsg = context.getString(R.string.error_service);

					showError(errorMsg);
				}
				return;
			}


			/**
			 * show the data once it is loaded
			 */

			usage = updateService.getDefaultPage();

			// not loaded yet
			if ((usage == null) || !usage.getPlanLoaded())
				return;

			hideDetailProgress();
		}
	};

	private void hideDetailProgress()
	{
		// With no page yet, the detail progress stays up so the screen keeps showing that data is
		// on the way.
		if (usage == null)
			return;

		setViewVisible(false, R.id.llBillingDetailProgress);
	}

	public void showError(String msg)
	{
		Handler.Callback onclick = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {

				Bundle extras = new Bundle();
				startRefreshService("com.ixderex.dashboard.GET_USAGE", extras);
				return true;
			}
		};

		showAlert(activity, getString(R.string.warning), msg, onclick, true);
	}

	public void requestUsage()
	{
		setViewVisible(true, R.id.llBillingDetailProgress);
		startRefreshService("com.ixderex.dashboard.GET_USAGE", new Bundle());
	}

	/**
	 * Activity lifecycle
	 */


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		initActionBar(R.layout.billing_detail);
		setActionBarTitleRes(R.string.navigation_title_billing);

		selectDrawerItem(2);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu_billing, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (drawerToggle.onOptionsItemSelected(item))
			return true;

		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(usageReceiver);
	}


	@Override
	protected void onResume() {
		super.onResume();

		AccountManager accountManager = AccountManager.getInstance();
		trackScreen(getString(R.string.gcm_billing));

		// wait for the service request

		IntentFilter intentFilter = new IntentFilter("com.ixderex.dashboard.USAGE_READY");
		// Registered before any usage request so the USAGE_READY reply is not missed, and paired
		// with unregisterReceiver in onPause.
		ContextCompat.registerReceiver(this, usageReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		TingUpdateService updateService = accountManager.getUpdateService();
		if (updateService == null)
		{
			requestUsage();

			boolean updateAvailable = accountManager.bindUpdateService(this);

			setUnbindOnPause(updateAvailable);
		}
		else if (usage == null)
			usage = updateService.getDefaultPage();

		// Hides the detail progress only if a page is held. Otherwise it stays visible until the
		// receiver gets a loaded page.
		hideDetailProgress();
	}


}
