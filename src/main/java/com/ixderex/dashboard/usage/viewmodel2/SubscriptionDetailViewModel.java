/*
 * Prepares data for one subscription's usage detail by combining two sources: a
 * DashboardRepository that publishes the account's subscription summary, and a UsageCache that
 * holds usage per subscription. buildPlanList joins the two by subscription id into plan rows and
 * publishes them through plans. buildPlanDetail later picks one of those rows by position and
 * fills a MeteredUsageItem from the session held by AccountManager; until rows exist, it indexes
 * the session's array instead. canRefresh is a MediatorLiveData driven by two observers and turns
 * true once both repositories have data. loadUsage must run before getTingUsage, which throws
 * while tingUsage is unset.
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
import com.ixderex.dashboard.usage.model.MeteredUsageItem;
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

public final class SubscriptionDetailViewModel extends AndroidViewModel {
    private DashboardRepository summaryRepository;
    private UsageCache usageRepository;
    /**
     * Holds no value until buildPlanList runs. After that it holds a success Result whose data is
     * null when the usage cache had no subscription list.
     */
    private MutableLiveData<Result<List<UsageSubscriptionRowItem>>> plans;
    /**
     * Public, but assigned only by loadUsage, and each call replaces it with a new mapped
     * LiveData.
     */
    public LiveData<Result<BillingAccount>> tingUsage;

    /**
     * Starts false and changes only through the two observers. A MediatorLiveData follows its
     * sources only while it has active observers itself.
     */
    private final MediatorLiveData<Boolean> canRefresh;

    public SubscriptionDetailViewModel(Application application) {
        super(application);
        this.plans = new MutableLiveData<>();
        // A null application never reaches the repositories; the path below throws
        // NullPointerException. getApplication() returns the same application that was passed to
        // super.
        if (application != null) {
            UsageCache.Factory factory = UsageCache.FACTORY;
            Application cacheApplication = getApplication();
            Intrinsics.checkExpressionValueIsNotNull(cacheApplication, "getApplication()");
            this.usageRepository = factory.getInstance(cacheApplication);
            DashboardRepository.Factory summaryRepositoryFactory = DashboardRepository.FACTORY;
            Application application2 = getApplication();
            Intrinsics.checkExpressionValueIsNotNull(application2, "getApplication()");
            this.summaryRepository = summaryRepositoryFactory.getInstance(application2);
            MediatorLiveData<Boolean> data = new MediatorLiveData<>();
            // Set before any source is added, so observers see false until both repositories
            // report data.
            data.setValue(Boolean.FALSE);
            // Each observer checks the other repository's current value, so the flag can only
            // become true when the second of the two sources emits.
            data.addSource(this.summaryRepository.getSubscriptionsLiveData(), new SubscriptionDetailSummaryObserver(data, this));
            data.addSource(this.usageRepository.getSubscriptionsState(), new SubscriptionDetailUsageObserver(data, this));
            this.canRefresh = data;
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * Divides by 1024 and prints one decimal in the default locale. For example, 1536 megabytes
     * gives "1.5" and 500 gives "0.5".
     */
    private final String formatGigabytes(int megabytes) {
        Object[] formatArgs = new Object[1];
        formatArgs[0] = Float.valueOf(((float) megabytes) / 1024);
        String format = String.format("%.1f", Arrays.copyOf(formatArgs, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return format;
    }

    /**
     * subscriptionIndex is a position, not an id. It indexes the published plan rows; the session's
     * subscription is the one with the row's id (the array is indexed only when there are no rows).
     */
    private final MeteredUsageItem buildPlanDetail(int subscriptionIndex) {
        // Returned with its default fields when the published row list is empty or the session has
        // no subscriptions.
        MeteredUsageItem subscriptionItem = new MeteredUsageItem();
        Result<List<UsageSubscriptionRowItem>> currentPlans = this.plans.getValue();
        // Only an empty row list stops here. A missing Result or null data falls through with no
        // row, and the session array is then indexed directly.
        if (currentPlans != null) {
            List<UsageSubscriptionRowItem> currentList = currentPlans.data;
            if (currentList != null && currentList.isEmpty()) {
                return subscriptionItem;
            }
        }
        Result<List<UsageSubscriptionRowItem>> latestPlans = this.plans.getValue();
        List<UsageSubscriptionRowItem> plansList;
        UsageSubscriptionRowItem subscription;
        if (latestPlans != null && (plansList = latestPlans.data) != null) {
            // List.get throws IndexOutOfBoundsException when the index is outside the rows; for
            // example, index 2 with two rows.
            subscription = plansList.get(subscriptionIndex);
        } else {
            subscription = null;
        }
        AccountManager instance = AccountManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "TingContext.getInstance()");
        // Each check in this chain throws IllegalStateException if the session, its subscription
        // list or the array is null.
        BillingAccount tingUsage = instance.getSession();
        Intrinsics.checkExpressionValueIsNotNull(tingUsage, "tingUsage");
        SubscriptionList subscriptionList = tingUsage.getSubscriptions();
        Intrinsics.checkExpressionValueIsNotNull(subscriptionList, "tingUsage.subscriptionSummary");
        Subscription[] subscriptions = subscriptionList.toArray();
        Intrinsics.checkExpressionValueIsNotNull(subscriptions, "tingUsage.subscriptionSummary.subscriptionList");
        // With no subscriptions in the session, the blank item is returned from the end of the
        // method.
        if (!(subscriptions.length == 0)) {
            SubscriptionList subscriptionList2 = tingUsage.getSubscriptions();
            Intrinsics.checkExpressionValueIsNotNull(subscriptionList2, "tingUsage.subscriptionSummary");
            // The rows leave out lines without a summary, so the row's line is found by its id;
            // without a row the index must fit this array, or it throws
            // ArrayIndexOutOfBoundsException.
            Subscription summarySubscription = subscription != null ? subscriptionList2.findById(subscription.getSubscriptionId()) : subscriptionList2.toArray()[subscriptionIndex];
            String nickName;
            // The nickname comes only from the plan row. With no row, or a null nickname, it
            // becomes the empty string.
            if (subscription == null || (nickName = subscription.getNickName()) == null) {
                nickName = "";
            }
            subscriptionItem.setNickName(nickName);
            // Throws IllegalStateException if no subscription was found for the row's id.
            Intrinsics.checkExpressionValueIsNotNull(summarySubscription, "subscription");
            subscriptionItem.setPhoneNumber(UsageFormatter.formatPhoneNumber(summarySubscription.getMdn()));
            SubscriptionList subscriptionList3 = tingUsage.getSubscriptions();
            Intrinsics.checkExpressionValueIsNotNull(subscriptionList3, "tingUsage.subscriptionSummary");
            // Switching lines is offered only with two or more subscriptions in the session; a
            // single subscription gives false.
            boolean canSwitchLines = true;
            if (subscriptionList3.toArray().length <= 1) {
                canSwitchLines = false;
            }
            subscriptionItem.setCanSwitchLines(canSwitchLines);
            BillingAccount usage = summarySubscription.getPlan();
            Intrinsics.checkExpressionValueIsNotNull(usage, "subscription.usage");
            // Used gigabytes come from this line's plan, while the allowance below comes from the
            // whole account. The percent therefore compares one line against the account-wide
            // allowance.
            subscriptionItem.setGigabytesUsed(UsageFormatter.toRoundedGigabytes(usage.getMegabytesUsed()) + "GB");
            subscriptionItem.setTotalBucketSize(tingUsage.getMeterAllowance() + " GB");
            BillingAccount usage2 = summarySubscription.getPlan();
            Intrinsics.checkExpressionValueIsNotNull(usage2, "subscription.usage");
            // Uses the rounded gigabyte figure, not raw megabytes: rounded gigabytes divided by
            // the allowance, times 100.
            subscriptionItem.setPercent((UsageFormatter.toRoundedGigabytes(usage2.getMegabytesUsed()) / tingUsage.getMeterAllowance()) * 100.0f);
            return subscriptionItem;
        }
        return subscriptionItem;
    }

    /**
     * Only delegates to the usage cache. Both the lookup for subscriptionId and the Result
     * returned for an id the map lacks are decided there.
     */
    private final Result<BillingAccount> filterUsage(HashMap<Integer, BillingAccount> usage, int subscriptionId) {
        return this.usageRepository.resolveDetails(usage, subscriptionId);
    }

    public final void clearUsageCache() {
        this.usageRepository.clearInstance();
    }

    public final void reloadUsage() {
        this.usageRepository.buildSubscriptions();
    }

    /**
     * Reloads subscriptions usage for index 0, then remaps tingUsage to subscription 0.
     */
    public final void refresh() {
        Application app = getApplication();
        Intrinsics.checkExpressionValueIsNotNull(app, "getApplication()");
        this.usageRepository.loadSubscriptionsUsage(app, 0);
        // loadUsage replaces tingUsage. Anything still observing the old LiveData must call
        // getTingUsage again and observe the new one.
        loadUsage(0);
    }

    public final void refreshSummary() {
        this.summaryRepository.refresh();
    }

    public final MediatorLiveData<Boolean> getCanRefresh() {
        return this.canRefresh;
    }

    /**
     * A stored position of -1 falls back to the first line. Any other value is used as an index,
     * so it must fit the plan rows (or, when there are none, the session's subscriptions).
     */
    public final MeteredUsageItem getSelectedPlanDetail() {
        // The position is read from AccountManager twice.
        // SubscriptionListViewModel.switchSubscription is the shown code that stores it.
        if (AccountManager.getInstance().getPrimaryUsageSelectorPosition(getApplication()) == -1) {
            return buildPlanDetail(0);
        }
        return buildPlanDetail(AccountManager.getInstance().getPrimaryUsageSelectorPosition(getApplication()));
    }

    public final LiveData<Result<BillingAccount>> getTingUsage() {
        // Throws UninitializedPropertyAccessException until loadUsage has run at least once.
        LiveData liveData = this.tingUsage;
        if (liveData != null) {
            return liveData;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tingUsage");
        throw null;
    }

    public final void loadUsage(int subscriptionId) {
        // Transformations.map runs the function on the main thread each time the usage map emits,
        // and only while the returned LiveData is observed. subscriptionId is captured here, so
        // another id needs another loadUsage call.
        LiveData<Result<BillingAccount>> map = Transformations.map(this.usageRepository.getUsageMapLiveData(), new Function<HashMap<Integer, BillingAccount>, Result<BillingAccount>>() {
            @Override
            public Result<BillingAccount> apply(HashMap<Integer, BillingAccount> usageDictionary) {
                Intrinsics.checkExpressionValueIsNotNull(usageDictionary, "tingUsageDictionary");
                return filterUsage(usageDictionary, subscriptionId);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(map, "Transformations.map(usag\u2026subscriptionId)\n        }");
        this.tingUsage = map;
    }

    public final MutableLiveData<Result<List<UsageSubscriptionRowItem>>> getPlans() {
        return this.plans;
    }

    public final void buildPlanList() {
        // Both repositories are read as current snapshots, without observing, and either value may
        // still be null.
        List<com.ixderex.dashboard.usage.model.Subscription> usageList = (List<com.ixderex.dashboard.usage.model.Subscription>) this.usageRepository.getSubscriptions().getValue();
        SubscriptionList summary = (SubscriptionList) this.summaryRepository.getSubscriptionsLiveData().getValue();
        Subscription[] array;
        Iterable subscriptionList;
        // A missing summary or array becomes an empty list. That leaves the index empty, so every
        // usage entry is filtered out.
        if (summary == null || (array = summary.toArray()) == null || (subscriptionList = ArraysKt.toList(array)) == null) {
            subscriptionList = new ArrayList();
        }
        // Index the summary subscriptions by id; only usage entries with a matching summary are listed.
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(subscriptionList, 10)), 16);
        // A LinkedHashMap keeps summary order, and its capacity is never below 16. If two
        // summaries share an id, the later one replaces the earlier.
        Map summaryIndex = new LinkedHashMap(capacity);
        for (Object next : subscriptionList) {
            Subscription it = (Subscription) next;
            Intrinsics.checkExpressionValueIsNotNull(it, "it");
            summaryIndex.put(it.getSubscriptionId(), next);
        }
        List<UsageSubscriptionRowItem> resultList = null;
        // A null usage list publishes success with null data, while an empty or fully unmatched
        // list publishes an empty list. buildPlanDetail treats these two cases differently.
        if (usageList != null) {
            ArrayList matched = new ArrayList();
            // Entries keep the usage order, and ids absent from the summary are dropped. Row
            // positions can therefore differ from positions in the session's array.
            for (Object next : usageList) {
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
                    // For matched entries this lookup always finds a summary, because matching
                    // already required a non-null value for the id.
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
                // For example, 2048 megabytes gives "2.0 GB".
                usageLevelText.append(megabytesUsed != null ? formatGigabytes(megabytesUsed.intValue()) : null);
                usageLevelText.append(" GB");
                rows.add(new UsageSubscriptionRowItem(currentName, mdnPhoneNumber, usageLevelText.toString(), sub.getSubscriptionId()));
            }
            resultList = rows;
        }
        // setValue must be called on the main thread, so buildPlanList has to run there.
        this.plans.setValue(Result.success(resultList));
    }

    public final void clearData() {
        UsageCache usageCache = this.usageRepository;
        Application app = getApplication();
        Intrinsics.checkExpressionValueIsNotNull(app, "getApplication()");
        usageCache.reset(app);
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
