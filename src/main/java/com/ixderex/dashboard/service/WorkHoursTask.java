/*
 * Runs a background request through the ServiceTask base and, depending on refreshType, either
 * loads work hours plus a second configuration in parallel or requests the status feed. Before
 * loading, it tags the TaskResult with the broadcast action name that matches the request. For
 * hours, each backend call is submitted only when its data is missing or stale. Both calls run on
 * a two-thread pool under one 30-second limit, and their results go into the service cache and the
 * AccountManager singleton. Failures from worker threads are unwrapped and rethrown as the
 * service's own exception types.
 */
package com.ixderex.dashboard.service;

import android.util.Log;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.error.AccountException;
import com.ixderex.dashboard.error.BillingException;
import com.ixderex.dashboard.error.PasswordExpiredException;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.BusinessHours;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkHoursTask extends ServiceTask {
	
	// Refresh types -- either just the Ting status, or the work hours.
	private enum RefreshType {
		STATUS, HOURS
	};

	/**
	 * Chooses which request runRequest makes; the constructor and refreshWorkHours both set HOURS.
	 */
	private RefreshType refreshType = null;

	WorkHoursTask(TingUpdateService context) {
		super(context);
		this.refreshType = RefreshType.HOURS;
	}

	@Override
	protected void runRequest(TaskResult result) throws ServiceException, AccountException, BillingException,
			PasswordExpiredException, IOException, JSONException {
		// The action is set before loading starts, so the result already names its kind even if
		// the load then throws.
		if (refreshType == RefreshType.HOURS) {
			result.setAction("com.ixderex.dashboard.WORK_HOURS_READY");
			loadWorkHours();

		} else {
			result.setAction("com.ixderex.dashboard.TING_STATUS_READY");
			loadTingStatus();
		}		
	}

	private void loadWorkHours() throws ServiceException, AccountException, BillingException,
			MalformedURLException, JSONException {
		URL workingHoursUrl = new URL(AccountManager.workHoursUrl());
		URL zendeskUrl = new URL(AccountManager.zendeskUrl());
		BusinessHours workHours = new BusinessHours();
		// Two threads let both fetches overlap. A new pool is made on each call and shut down
		// below.
		ExecutorService executorService = Executors.newFixedThreadPool(2);
		Future<JSONObject> workHourTask = null;
		Future<JSONObject> zendeskTask = null;

		// This method fetches work hours only when the service has none cached.
		if (null == service.getCachedWorkHours()) {
			workHourTask = executorService.submit(new BackendCallable(workingHoursUrl));
		}

		if (!(AccountManager.getInstance().getZendeskConfig().isFresh())) {
			zendeskTask = executorService.submit(new BackendCallable(zendeskUrl));
		}

		// shutdown lets the submitted tasks finish but accepts no new ones, which awaitTermination
		// needs before it can return true; if neither task was submitted, the pool terminates at
		// once.
		executorService.shutdown();
		try {
			// One 30-second budget covers both fetches together; on timeout the workers are
			// interrupted and nothing is stored.
			if (!executorService.awaitTermination(30, TimeUnit.SECONDS)) {
				executorService.shutdownNow();
				throw new ServiceException("Request failed");
			}

			if (workHourTask != null) {
				// get does not block here because the pool has already terminated; an exception
				// thrown inside the callable comes out as ExecutionException.
				JSONObject workHoursResultJson = workHourTask.get();
				// The work hours are cached only after parsing succeeds, so a parse failure leaves them
				// null and the next run fetches again.
				workHours.load(workHoursResultJson.getJSONObject("work_hours"));
				service.setWorkHours(workHours);
			}

			if (zendeskTask != null) {
				JSONObject zendeskResultJson = zendeskTask.get();
				AccountManager accountManager = AccountManager.getInstance();
				accountManager.parseZendeskConfig(zendeskResultJson);
			}

		} catch (InterruptedException e) {
			executorService.shutdown();
			Thread.currentThread().interrupt();
			throw new ServiceException("Request Interrupted");

		} catch (ExecutionException ee) {
			// Each cause is mapped to a new exception of the same kind without the original
			// message. An SSL handshake failure gets a user-facing string resource, and every
			// other cause is reported as a timeout.
			Throwable cause = ee.getCause();
			if (cause instanceof BillingException) {
				throw new BillingException();
			} else if (cause instanceof AccountException) {
				throw new AccountException();
			} else if (cause instanceof SSLHandshakeException) {
				throw new ServiceException(service.getString(R.string.error_update_gps));
			} else {
				Log.e("WorkHoursTask", "Caught executor exception: " + ee);
				throw new ServiceException("Request timed out");
			}
		}
	}

	private void loadTingStatus() throws ServiceException, AccountException, BillingException, PasswordExpiredException,
			IOException {
		URL statusUrl = new URL(AccountManager.getStatusSiteUrl());
		TingApiClient.get(new FeedRequest(statusUrl));
	}

	/**
	 * Resets the mode to HOURS before execute, so this run loads work hours whatever mode was set
	 * before.
	 */
	void refreshWorkHours() {
		this.refreshType = RefreshType.HOURS;
		this.execute();
	}

}
