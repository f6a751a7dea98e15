/*
 * Exposes usage and billing-summary LiveData to the UI by delegating to two repositories obtained
 * from getInstance calls in the constructor. loadUsage must run before getTingUsage returns
 * anything but null. It maps the usage cache's map of accounts, keyed by subscription id, to the
 * Result for one id. refreshUsage, clearData and release pass straight through to the
 * repositories.
 */
package com.ixderex.dashboard.usage.viewmodel;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.ixderex.dashboard.billing.BillHistory;
import com.ixderex.dashboard.model.usage.BillingAccount;
import com.ixderex.dashboard.billing2.Result;
import com.ixderex.dashboard.billing.history.model.BillingHistoryItem;
import com.ixderex.dashboard.ui.summary.repository.UsageSummaryRepository;
import com.ixderex.dashboard.usage.cache.UsageCache;

import java.util.HashMap;
import java.util.List;

public final class UsageViewModel extends AndroidViewModel {
    private final UsageSummaryRepository summaryRepository;
    private UsageCache usageRepository;

    public LiveData<Result<BillingAccount>> tingUsage;

    public UsageViewModel(Application application) {
        super(application);

        this.usageRepository = UsageCache.FACTORY.getInstance(getApplication());
        this.summaryRepository = UsageSummaryRepository.companion.getInstance(getApplication());

    }

    /**
     * The lookup is left to the cache's resolveDetails, including which Result comes back for a
     * missing id.
     */
    private final Result<BillingAccount> findUsage(HashMap<Integer, BillingAccount> tingUsages, int subscriptionId) {
        return this.usageRepository.resolveDetails(tingUsages, subscriptionId);
    }

    public final void clearData() {
        this.summaryRepository.clear();
    }

    public final LiveData<Result<BillHistory>> getSummary() {
        return this.summaryRepository.getBillHistory();
    }

    public final void refreshUsage() {
        this.usageRepository.loadUsage(getApplication(), 0);
    }

    public final LiveData<List<BillingHistoryItem>> getSubscriptions() {
        return summaryRepository.getHistory();
    }

    public final LiveData<Result<BillingAccount>> getTingUsage() {
        return this.tingUsage;
    }

    public final void loadUsage(final int subscriptionId) {
        // Transformations.map is lazy. The function runs on the main thread each time the usage
        // map emits while the returned LiveData has an active observer, so the lookup follows
        // later cache updates.
        LiveData result = Transformations.map(usageRepository.getUsageMapLiveData(), new Function() {
            @Override
            public Object apply(Object usages) {
                HashMap<Integer, BillingAccount> tingUsageDictionary = (HashMap<Integer, BillingAccount>) usages;
                return findUsage(tingUsageDictionary, subscriptionId);
            }
        });
        // Each call makes a new LiveData, so observers of an earlier one keep following the
        // earlier subscription id.
        this.tingUsage = result;
    }

    public final void release() {
        this.usageRepository.reset(getApplication());
    }
}
