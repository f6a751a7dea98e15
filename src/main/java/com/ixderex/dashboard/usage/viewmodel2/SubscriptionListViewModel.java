/*
 * Prepares the subscription list. buildPlanList joins the usage cache's subscriptions with the
 * dashboard summary by subscription id into rows published through plans. switchSubscription
 * stores the chosen position in AccountManager, where SubscriptionDetailViewModel reads it. The
 * repositories and the canRefresh wiring match the detail model, here driven by
 * SubscriptionListSummaryObserver and SubscriptionListUsageObserver. getTingUsage throws until
 * loadUsage, directly or through refreshSubscription, has run.
 */
package com.ixderex.dashboard.usage.viewmodel2;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.ixderex.dashboard.billing2.Result;
import com.ixderex.dashboard.usage.cache.DashboardRepository;
import com.ixderex.dashboard.usage.cache.UsageCache;
import com.ixderex.dashboard.usage.model.UsageSubscriptionRowItem;
import com.ixderex.dashboard.views.UsageFormatter;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.Subscription;
import com.ixderex.dashboard.model.SubscriptionList;
import com.ixderex.dashboard.model.usage.BillingAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class SubscriptionListViewModel extends AndroidViewModel {
    private DashboardRepository summaryRepository;
    private UsageCache usageRepository;
    /**
     * Has no value until buildPlanList publishes, and its rows follow the usage cache's order.
     */
    private MutableLiveData<Result<List<UsageSubscriptionRowItem>>> plans;
    public LiveData<Result<BillingAccount>> tingUsage;

    /**
     * Starts false and turns true only once both repositories hold data, and only while something
     * observes it.
     */
    private final MediatorLiveData<Boolean> canRefresh;

    public SubscriptionListViewModel(Application application) {
        super(application);
        this.plans = new MutableLiveData<>();
        // A null application never reaches the repositories; the path below throws
        // NullPointerException. Otherwise the summary repository is fetched before the usage
        // cache.
        if (application != null) {
            DashboardRepository.Factory factory = DashboardRepository.FACTORY;
            Application app = getApplication();
            Intrinsics.checkExpressionValueIsNotNull(app, "getApplication()");
            this.summaryRepository = factory.getInstance(app);
            UsageCache.Factory usageFactory = UsageCache.FACTORY;
            Application application2 = getApplication();
            Intrinsics.checkExpressionValueIsNotNull(application2, "getApplication()");
            this.usageRepository = usageFactory.getInstance(application2);
            MediatorLiveData<Boolean> data = new MediatorLiveData<>();
            data.setValue(Boolean.FALSE);
            data.addSource(this.summaryRepository.getSubscriptionsLiveData(), new SubscriptionListSummaryObserver(data, this));
            // Each observer checks the other repository's value, so whichever source emits last
            // can set the flag to true.
            data.addSource(this.usageRepository.getSubscriptionsState(), new SubscriptionListUsageObserver(data, this));
            this.canRefresh = data;
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * Same one-decimal gigabyte text as in the detail model; for example, 3072 megabytes gives
     * "3.0" in the default locale.
     */
    private final String formatGigabytes(int megabytes) {
        Object[] formatArgs = new Object[1];
        formatArgs[0] = Float.valueOf(((float) megabytes) / 1024);
        String format = String.format("%.1f", Arrays.copyOf(formatArgs, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return format;
    }

    public final void clearSummaryCache() {
        this.summaryRepository.clearInstance();
    }

    public final void reloadUsage() {
        this.usageRepository.buildSubscriptions();
    }

    /**
     * Reloads subscriptions usage for index 0, then remaps tingUsage to subscription 0.
     */
    public final void refreshSubscription() {
        Application app = getApplication();
        Intrinsics.checkExpressionValueIsNotNull(app, "getApplication()");
        this.usageRepository.loadSubscriptionsUsage(app, 0);
        // The new tingUsage replaces the old one, so observers must fetch it again through
        // getTingUsage.
        loadUsage(0);
    }

    public final void refreshSummary() {
        this.summaryRepository.refresh();
    }

    public final MediatorLiveData<Boolean> getCanRefresh() {
        return this.canRefresh;
    }

    public final LiveData<Result<BillingAccount>> getTingUsage() {
        // Throws UninitializedPropertyAccessException until loadUsage has run.
        LiveData liveData = this.tingUsage;
        if (liveData != null) {
            return liveData;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tingUsage");
        throw null;
    }

    public final void loadUsage(int subscriptionId) {
        // The function reruns on the main thread each time the usage map emits, while the result
        // is observed, and always for the subscriptionId captured here.
        LiveData<Result<BillingAccount>> map = Transformations.map(this.usageRepository.getUsageMapLiveData(), new Function<HashMap<Integer, BillingAccount>, Result<BillingAccount>>() {
            @Override
            public Result<BillingAccount> apply(HashMap<Integer, BillingAccount> usageDictionary) {
                Intrinsics.checkExpressionValueIsNotNull(usageDictionary, "tingUsageDictionary");
                return usageRepository.resolveDetails(usageDictionary, subscriptionId);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(map, "Transformations.map(usag\u2026subscriptionId)\n        }");
        this.tingUsage = map;
    }

    public final MutableLiveData<Result<List<UsageSubscriptionRowItem>>> getPlans() {
        return this.plans;
    }

    public final void buildPlanList() {
        List<com.ixderex.dashboard.usage.model.Subscription> usageList = (List<com.ixderex.dashboard.usage.model.Subscription>) this.usageRepository.getSubscriptions().getValue();
        // Both values are current snapshots. A null summary leaves the index empty, so no row is
        // built.
        SubscriptionList summary = (SubscriptionList) this.summaryRepository.getSubscriptionsLiveData().getValue();
        Subscription[] array;
        Iterable subscriptionList;
        if (summary == null || (array = summary.toArray()) == null || (subscriptionList = ArraysKt.toList(array)) == null) {
            subscriptionList = new ArrayList();
        }
        // Index the summary subscriptions by id; only usage entries with a matching summary are listed.
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(subscriptionList, 10)), 16);
        // Keeps the summary's insertion order. A later duplicate id overwrites the earlier entry.
        Map summaryIndex = new LinkedHashMap(capacity);
        for (Object next : subscriptionList) {
            Subscription it = (Subscription) next;
            Intrinsics.checkExpressionValueIsNotNull(it, "it");
            summaryIndex.put(it.getSubscriptionId(), next);
        }
        List<UsageSubscriptionRowItem> resultList = null;
        // A null usage list publishes success with null data; an empty one publishes an empty
        // list.
        if (usageList != null) {
            ArrayList matched = new ArrayList();
            for (Object next : usageList) {
                // Rows keep the usage order and drop ids missing from the summary.
                if (summaryIndex.get(Integer.valueOf(((com.ixderex.dashboard.usage.model.Subscription) next).getSubscriptionId())) != null) {
                    matched.add(next);
                }
            }
            ArrayList<UsageSubscriptionRowItem> rows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(matched, 10));
            for (com.ixderex.dashboard.usage.model.Subscription sub : (ArrayList<com.ixderex.dashboard.usage.model.Subscription>) matched) {
                // The name falls back from the usage nickname, to the summary's display name, to
                // the formatted number.
                String currentName = sub.getNickname();
                if (currentName == null) {
                    Subscription subItem = (Subscription) summaryIndex.get(sub.getSubscriptionId());
                    if (subItem != null) {
                        currentName = subItem.getDisplayName();
                    }
                }
                if (currentName == null) {
                    currentName = UsageFormatter.formatPhoneNumber(sub.getMdn());
                }
                String mdnPhoneNumber = UsageFormatter.formatPhoneNumber(sub.getMdn());
                Number megabytesUsed = sub.getMegabytesUsed();
                StringBuilder usageLevelText = new StringBuilder();
                // For example, 512 megabytes gives "0.5 GB".
                usageLevelText.append(megabytesUsed != null ? formatGigabytes(megabytesUsed.intValue()) : null);
                usageLevelText.append(" GB");
                rows.add(new UsageSubscriptionRowItem(currentName, mdnPhoneNumber, usageLevelText.toString(), sub.getSubscriptionId()));
            }
            resultList = rows;
        }
        // setValue needs the main thread.
        this.plans.setValue(Result.success(resultList));
    }

    /**
     * The dashboard repository is cleared before usage is reloaded and tingUsage is remapped. The
     * usage cache stays the shared one, which the line detail reads index 0 from. The dashboard
     * repository's refresh runs last.
     */
    public final void refreshAll() {
        this.summaryRepository.clearInstance();
        refreshSubscription();
        refreshSummary();
    }

    public final void switchSubscription(int subscriptionId) {
        // The value is stored as the selector position, which
        // SubscriptionDetailViewModel.getSelectedPlanDetail uses as a row index. It must be a
        // position in the plan rows, not the subscription id held in a row.
        AccountManager.getInstance().savePrimaryUsageSelectorPosition(getApplication(), subscriptionId);
    }

    /**
     * Lets the observers reach the private repository.
     */
    public final DashboardRepository getSummaryRepository() {
        return this.summaryRepository;
    }

    /**
     * Lets the observers reach the private cache.
     */
    public final UsageCache getUsageRepository() {
        return this.usageRepository;
    }
}
