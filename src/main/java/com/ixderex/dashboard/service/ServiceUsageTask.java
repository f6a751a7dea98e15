/*
 * Fetches billing usage for the whole account or for one subscription and stores the parsed
 * BillingAccount with the service. loadUsage submits up to three BackendCallable requests to a
 * short-lived pool: usage, the plan unless it is cached, and past dues for the account view only.
 * It waits up to 30 seconds for all of them, then parses the results in a fixed order: usage, the
 * plan into the service cache, the balance, then the account. Worker failures come back as the
 * task's own exception types. runRequest sets the broadcast action before loading.
 */
package com.ixderex.dashboard.service;

import android.util.Log;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.error.AccountException;
import com.ixderex.dashboard.error.BillingException;
import com.ixderex.dashboard.error.PasswordExpiredException;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.usage.BillingAccount;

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

/**
 * Loads billing usage for the whole account (subscriptionId 0) or for one subscription. The
 * backend documents are fetched in parallel and the parsed result is stored with the service.
 */
public class ServiceUsageTask extends ServiceTask {
	
	/**
	 * Zero selects the account-wide view; a positive id selects one subscription's usage summary.
	 */
	private int subscriptionId = 0;
	
	ServiceUsageTask(TingUpdateService context, int subscriptionId) {
		super(context);
		this.subscriptionId = subscriptionId;
	}
	
	ServiceUsageTask(TingUpdateService context) {
		super(context);
	}

	@Override
	protected void runRequest(TaskResult result) throws ServiceException, AccountException, BillingException,
			PasswordExpiredException, IOException, JSONException {
		// The action tells listeners which page was loaded; 0 means the account-wide view.
		if (subscriptionId == 0) {
			result.setAction("com.ixderex.dashboard.USAGE_READY");
		} else {
			result.setAction("com.ixderex.dashboard.SUBSCRIPTION_USAGE_READY");
		}
		loadUsage();
	}
	
	BillingAccount loadUsage() throws ServiceException, AccountException, BillingException, MalformedURLException, JSONException {
		
		URL usageUrl = null;
		// Both URLs are built up front, even when their request is never submitted.
		URL planUrl = new URL(AccountManager.currentPlanUrl(AccountManager.Environment.BACKEND));
		URL pastDuesUrl = new URL(AccountManager.balanceUrl());

		BillingAccount account = new BillingAccount();
		// Three threads, so the usage, past-due and plan requests can all run at once.
		ExecutorService executorService = Executors.newFixedThreadPool(3);
		Future<JSONObject> balanceFuture = null;
		Future<JSONObject> usageFuture = null;
		Future<JSONObject> planFuture = null;

		if (subscriptionId > 0) {
			usageUrl = new URL(AccountManager.usageSummaryUrl(subscriptionId));

		} else {
			usageUrl = new URL(AccountManager.accountInfoUrl(AccountManager.Environment.BACKEND));
			// Past dues are fetched only for the account-wide view.
			balanceFuture = executorService.submit(new BackendCallable(pastDuesUrl));
		}
		usageFuture = executorService.submit(new BackendCallable(usageUrl));

		// The plan document is fetched only when none is cached.
		if (service.getCachedPlanInfo() == null) {
			planFuture = executorService.submit(new BackendCallable(planUrl));
		}

		// shutdown accepts no new work but lets the submitted requests finish, so awaitTermination
		// waits for exactly these.
		executorService.shutdown();

		try {
			// After a successful wait every future is done, so the get() calls below return
			// without blocking. On timeout the running requests are cancelled.
			if (!executorService.awaitTermination(30, TimeUnit.SECONDS)) {
				executorService.shutdownNow();
				throw new ServiceException("Request failed");
			}

			JSONObject usageJson;

			// The subscription endpoint wraps its data in usage_summary, while the account
			// endpoint's response is used whole.
			if (subscriptionId > 0) { // Parse usage data
				JSONObject usageResponse = usageFuture.get();
				usageJson = usageResponse.getJSONObject("usage_summary");
			} else {
				usageJson = usageFuture.get();
			}

			// This must run before getCachedPlanInfo below, which supplies planInfo.
			if (planFuture != null) {

				JSONObject planJson = planFuture.get();
				service.setPlanInfo(planJson);

			}

			if (balanceFuture != null) { // Parse past dues
				JSONObject balanceResponse = balanceFuture.get();
				// A null response skips parseBalance, so the account keeps the balance it was
				// constructed with.
				if (balanceResponse != null) {
					JSONObject balanceJson = balanceResponse.getJSONObject("balance");
					account.parseBalance(balanceJson);
				}
			}

			AccountManager accountManager = AccountManager.getInstance();
			// planInfo holds either the cache entry found before submitting or the value
			// setPlanInfo just stored.
			JSONObject planInfo = service.getCachedPlanInfo();

			// A missing user_id is stored as "0".
			int userId = planInfo.optInt("user_id", 0);
			accountManager.setUserId(String.valueOf(userId));
			accountManager.savePreferences(service);
			account.parseAccount(usageJson, planInfo);

		}

		catch (InterruptedException e) {
			executorService.shutdown();
			// Restore the interrupt flag so callers further up can still see it.
			Thread.currentThread().interrupt();
			throw new ServiceException("Request Interrupted");

		} catch (ExecutionException ee) {
			// Unwrap the worker's exception so callers get the same typed errors a direct request
			// would throw.
			Throwable cause = ee.getCause();

			// A new no-argument exception of the matching type is thrown, so the worker's message
			// and stack are not carried over.
			if (cause instanceof BillingException) {
				throw new BillingException();
			} else if (cause instanceof AccountException) {
				throw new AccountException();
			} else if (cause instanceof SSLHandshakeException) {
				// An SSL handshake failure is reported with the app's error_update_gps string.
				throw new ServiceException(service.getString(R.string.error_update_gps));
			} else {
				Log.e("UsageTask", "Caught executor exception: " + ee);
				throw new ServiceException("Request timed out");
			}

		}

		// The page is cached under subscriptionId, so key 0 holds the account-wide page.
		service.putPage(subscriptionId, account);
		return account;
	}

	public int getSubscriptionId() {
		return subscriptionId;
	}

}
