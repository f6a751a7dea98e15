/*
 * Shows support contact details: the department, open or closed status, business hours and phone
 * number, with buttons to call, open a help-desk ticket page and start live chat. The hours come
 * from the update service. onResume registers a receiver and then either requests the hours
 * through the refresh service while binding the service, or takes a refreshed copy straight from
 * the bound service. The receiver stores the hours and redraws the support line. Status is always
 * judged against the "mobile_support" entry, and missing hours count as closed.
 */
package com.ixderex.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.BusinessHours;
import com.ixderex.dashboard.model.UrlCache;
import com.ixderex.dashboard.service.TingUpdateService;

import java.net.HttpURLConnection;
import java.util.Objects;

public class ContactActivity extends TingBaseActivity {

	/**
	 * Support schedule, or null until the service supplies it. Every reader treats null as closed
	 * with no hours text.
	 */
	private BusinessHours workHours;

	// was the data model updated?
	private BroadcastReceiver workHoursReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			TingUpdateService updateService = AccountManager.getInstance().getUpdateService();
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
					setViewVisible(false, R.id.llProgress);
				}
				return;
			}

			String action = intent.getAction();
			// After the error check, broadcasts with any other action are dropped without touching
			// the view.
			if (!Objects.equals(action, "com.ixderex.dashboard.WORK_HOURS_READY"))
				return;

			workHours = updateService.getCachedWorkHours();
			updateSupportView();

			setViewVisible(false, R.id.llProgress);
		}
	};

	private void dialSupport()
	{
		// ACTION_DIAL only opens the dialer with the number filled in, so the user still places
		// the call and no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:15555550100"));
		startActivity(intent);
	}

	private void requestWorkHours() {

		setViewVisible(true, R.id.llProgress);
		startRefreshService("com.ixderex.dashboard.GET_WORK_HOURS", new Bundle());
	}


	public void showError(String msg)
	{
		Handler.Callback onclick = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {

				Bundle extras = new Bundle();
				startRefreshService("com.ixderex.dashboard.GET_WORK_HOURS", extras);
				return true;
			}
		};

		showAlert(activity, getString(R.string.warning), msg, onclick, true);
	}


	public void setupClickListeners()
	{
		View ePhoneSupport = findViewById(R.id.llSupportContact1);
		View eOpenTicket = findViewById(R.id.btnOpenTroubleTicket);
		View eLiveChat = findViewById(R.id.btnLiveChat);
		ePhoneSupport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialSupport();
			}
		});

		eOpenTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent iTicket = new Intent(activity, VisitWebsiteActivity.class);

				UrlCache urlCache = AccountManager.getInstance().getZendeskConfig();

				// A fresh cached help-desk config gets the return-to parameter appended to its
				// URL. Otherwise the activity receives a load-check flag, a template whose %s
				// takes the config URL, and a fallback URL.
				if (urlCache.isFresh())
				{
					String urlParams =  "&return_to=https://help.support.example/requests/new";
					iTicket.putExtra("url", urlCache.getUrl() + urlParams);
				}
				else {

					iTicket.putExtra("checkZendeskLoaded", true);
					iTicket.putExtra("zendeskUrl", "%s&return_to=https://help.support.example/requests/new");
					iTicket.putExtra("url", "https://help.support.example/requests/new");
				}

				iTicket.putExtra("screen_title", getString(R.string.email_us));
				startActivity(iTicket);
			}
		});

		eLiveChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Chat opens only while support is open. Otherwise (hours not loaded count as
				// closed) the view is redrawn, which hides the chat button.
				if (workHours != null && workHours.isOpenNow("mobile_support"))
				{
				    Intent drillDown = new Intent(activity, VisitWebsiteActivity.class);
				    drillDown.putExtra("url", AccountManager.liveChatUrl());
				    drillDown.putExtra("screen_name", getString(R.string.gcm_website_zopim));
				    drillDown.putExtra("screen_title", getString(R.string.gcm_website_zopim));
				    startActivity(drillDown);
					}
				else
				{
					updateSupportView();
				}
			}
		});

	}

	public void updateSupportView()
	{
		String dept = getString(R.string.contact_support);
		// No hours yet means closed, so the chat button starts hidden until a schedule arrives.
		boolean open = workHours != null ? workHours.isOpenNow("mobile_support") : false;
		String phoneNumber = "15555550100";

		showSupportLine(dept, open, phoneNumber);
	}



	public void showSupportLine(String dept, boolean open, String phoneNumber)
	{
		TextView eDept = findViewById(R.id.txtSupportDept1);
		TextView eStatus = findViewById(R.id.txtSupportStatus1);
		TextView eHours = findViewById(R.id.txtSupportHours1);
		TextView ePhone = findViewById(R.id.txtSupportNumber1);
		View chatButton = findViewById(R.id.btnLiveChat);

		eDept.setText(dept);
		// Open shows the chat button and a green status. Closed removes the button with GONE and
		// greys the status.
		if (open)
		{
		    chatButton.setVisibility(View.VISIBLE);
			eStatus.setTextColor(getResources().getColor(R.color.green));
			eStatus.setText(getString(R.string.contact_status_open));
		}
		else
		{
		    chatButton.setVisibility(View.GONE);
			eStatus.setTextColor(getResources().getColor(R.color.text_inactive));
			eStatus.setText(getString(R.string.contact_status_closed));
		}

		// business hours
		String hours = null;
		if (workHours != null)
		{
			String timeText = workHours.getHoursText("mobile_support");
			// The hours line stays empty when there is no schedule or its text is null or empty.
			// Otherwise the text is placed into the contact_business_hours string.
			if ((timeText != null) && !timeText.isEmpty())
				hours = getString(R.string.contact_business_hours, timeText);
		}
		eHours.setText((hours != null) ? hours : "");

		// The number is shown with "-" as the separator, while the dialer gets the raw digits.
		ePhone.setText(AccountManager.formatPhoneNumberWith(phoneNumber, "-"));
	}

	/** Activity lifecycle
	 *
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		initActionBar(R.layout.contact);
		setActionBarTitleRes(R.string.navigation_title_contact);

		selectDrawerItem(4);

		setupClickListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu_contact, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (drawerToggle.onOptionsItemSelected(item))
			return true;

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		unregisterReceiver(workHoursReceiver);
	}


	// onresume always happens after onCreate
	@Override
	public void onResume() {
		super.onResume();

		AccountManager accountManager = AccountManager.getInstance();

		trackScreen(getString(R.string.gcm_contact));

		// wait for the service request
		IntentFilter intentFilter = new IntentFilter("com.ixderex.dashboard.WORK_HOURS_READY");
		ContextCompat.registerReceiver(this, workHoursReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		TingUpdateService updateService = accountManager.getUpdateService();

		if (updateService == null)
		{
			requestWorkHours();

			boolean updateAvailable = accountManager.bindUpdateService(this);
			setUnbindOnPause(updateAvailable);
		}
		else
		{
			// If this returns null, the check below shows the progress and the screen waits for
			// the WORK_HOURS_READY broadcast.
			workHours = updateService.refreshWorkHours();
		}

		// When the service was not bound, workHours may still hold a schedule from an earlier
		// resume, so the view is drawn from it while the new request runs.
		if (workHours != null) {
			updateSupportView();
		}
		else {
			setViewVisible(true, R.id.llProgress);
		}
	}

}
