/*
 * Background task for one subscription. It makes sure a BillingAccount with summary data exists,
 * reusing the one service.peekPage returns or else loading it through the superclass. It then
 * fetches the usage-details feed and parses it into that same account. The result is tagged with
 * the detail-ready action before any request runs.
 */
package com.ixderex.dashboard.service;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixderex.dashboard.error.AccountException;
import com.ixderex.dashboard.error.BillingException;
import com.ixderex.dashboard.error.PasswordExpiredException;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.usage.BillingAccount;

public class ServiceUsageDetailTask extends ServiceUsageTask {

    ServiceUsageDetailTask(TingUpdateService context, int subscriptionId) {
        super(context, subscriptionId);
    }

    private void loadUsageDetails(BillingAccount billingAccount)
            throws ServiceException, AccountException, BillingException, PasswordExpiredException, IOException, JSONException {

        // A FeedRequest built from the URL alone becomes a signed GET, and the reply's
        // usage_details object is parsed into the account in place.
        URL url = new URL(AccountManager.usageDetailsUrl(getSubscriptionId()));
        FeedRequest request = new FeedRequest(url);
        JSONObject json = TingApiClient.get(request);
        System.out.println("Loading: " + json.getJSONObject("usage_details"));
        billingAccount.parseUsage(json.getJSONObject("usage_details"));
    }

    @Override
    protected void runRequest(TaskResult result) throws ServiceException, AccountException, BillingException, PasswordExpiredException, IOException, JSONException {
        result.setAction("com.ixderex.dashboard.SUBSCRIPTION_USAGE_DETAIL_READY");
        // A non-null account from peekPage means the superclass load is skipped and only the
        // details request goes out.
        BillingAccount billingAccount = service.peekPage(getSubscriptionId());
        if (billingAccount == null) {
            billingAccount = super.loadUsage();
        }
        this.loadUsageDetails(billingAccount);
    }
}
