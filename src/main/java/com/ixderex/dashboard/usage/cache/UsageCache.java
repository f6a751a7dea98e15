/*
 * Caches one BillingAccount per integer index and turns those accounts into the row models the
 * usage screens display. loadUsage and loadSubscriptionsUsage start a UsageTask or UsageDetailTask
 * whose listener sets currentIndex and then calls onUsageReady, which stores the account in
 * usageMap and republishes that map through usageMapLiveData. The getters read the published map
 * through getUsage and convert its buckets into fresh lists. Index 0 has a special role: its
 * account is mirrored into AccountManager and feeds getTotalGigabytes, getPlanType and
 * buildSubscriptions. A single shared instance is reached through FACTORY.getInstance.
 */
package com.ixderex.dashboard.usage.cache;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ixderex.dashboard.billing2.PlanClassifier;
import com.ixderex.dashboard.billing2.Result;
import com.ixderex.dashboard.usage.model.Subscription;
import com.ixderex.dashboard.usage.model.UsageSubscriptionDetailsMegabytes;
import com.ixderex.dashboard.usage.model.UsageSubscriptionDetailsMessages;
import com.ixderex.dashboard.usage.model.UsageSubscriptionDetailsMinutes;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.usage.BillingAccount;
import com.ixderex.dashboard.model.usage.CallUsage;
import com.ixderex.dashboard.model.usage.FeatureTiers;
import com.ixderex.dashboard.model.usage.MegabytesUsage;
import com.ixderex.dashboard.model.usage.MessagesUsage;
import com.ixderex.dashboard.service.UsageDetailTask;
import com.ixderex.dashboard.service.UsageTask;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class UsageCache implements UsageTask.UsageListener {
    /**
     * Kept from the first getInstance call; getMinutes uses it to resolve call display names.
     */
    private final Context context;
    /**
     * onUsageReady files each result under the value held here, which each task's listener sets
     * to the index the task was started for just before the callback runs.
     */
    private int currentIndex;

    /**
     * Looks the index up in the map it is given, not in usageMap, publishes a success or error
     * Result to detailsLiveData and returns that same Result. For a map holding keys 0 and 2,
     * index 1 gives the error "Details not loaded yet!".
     */
    public final Result<BillingAccount> resolveDetails(HashMap<Integer, BillingAccount> tingUsageList, int index) {
        if (tingUsageList.containsKey(index)) {
            detailsLiveData.setValue(Result.success(MapsKt.getValue(tingUsageList, index)));
        } else {
            detailsLiveData.setValue(Result.error("Details not loaded yet!", null));
        }
        // setValue stores the value at once, so the value read back here is the Result just
        // published.
        Result<BillingAccount> value = detailsLiveData.getValue();
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    /**
     * Private, so FACTORY.getInstance is the only way to create a cache.
     */
    private UsageCache(Context context) {
        this.context = context;
        this.detailsLiveData = new MutableLiveData<>();
        this.usageMap = new HashMap<>();
        this.usageMapLiveData = new MutableLiveData<>();
        this.subscriptionsLiveData = new MutableLiveData<>();
        this.subscriptionListLiveData = new MutableLiveData<>();
    }

    /**
     * Shared by resolveDetails and onError, so a task error replaces whatever details Result was
     * shown last.
     */
    private final MutableLiveData<Result<BillingAccount>> detailsLiveData;
    /**
     * The single map behind usageMapLiveData; it is published by reference, so every update hands
     * observers the same HashMap object with entries changed in place.
     */
    private final HashMap<Integer, BillingAccount> usageMap;
    private MutableLiveData<HashMap<Integer, BillingAccount>> usageMapLiveData;

    public final LiveData<HashMap<Integer, BillingAccount>> getUsageMapLiveData() {
        return this.usageMapLiveData;
    }

    @Override public void onError (String message) {
        // The message reaches observers only through detailsLiveData; it carries no index, so it
        // cannot say which load failed.
        detailsLiveData.setValue(Result.error(message, null));
        // Observers see usage only through the map: republished, it resolves to the account
        // still held for the index, or to an error when none was ever loaded.
        usageMapLiveData.setValue(usageMap);
    }

    /**
     * currentIndex must already hold the target index; the wrapper built by listenerFor sets it
     * just before calling here. A later result for the same index replaces the earlier one.
     */
    @Override public void onUsageReady (BillingAccount result) {
        usageMap.put(currentIndex, result);
        usageMapLiveData.setValue(usageMap);
        // Only the index-0 account reaches AccountManager; results for indexes 2 then 0 leave keys
        // {0, 2}, and only the second result is mirrored.
        if (currentIndex == 0) {
            AccountManager.getInstance().setBillingAccount(result);
        }
    }

    /**
     * Empties only the static field; holders of this cache can still use it and its LiveData,
     * while the next FACTORY.getInstance builds a new cache with an empty map.
     */
    public final void clearInstance () {
        instance = null;
    }

    /**
     * AccountManager's account is cleared before reloading index 0. Other map entries stay until
     * overwritten.
     */
    public final void reset(Context context) {
        AccountManager.getInstance().setBillingAccount(null);
        // The context given here goes only to the task; the stored context stays the one from
        // construction.
        loadUsage(context, 0);
    }

    /**
     * Carries the same list as subscriptionListLiveData, wrapped in a success Result.
     */
    private final MutableLiveData<Result<List<Subscription>>> subscriptionsLiveData;
    private final MutableLiveData<List<Subscription>>    subscriptionListLiveData;

    /**
     * Requires index 0 to be in the published map: a map that was never published hits the
     * NullPointerException below, and a missing key makes MapsKt.getValue throw
     * NoSuchElementException.
     */
    public final void buildSubscriptions () {
        List<Subscription> subscriptions = new ArrayList<>();
        HashMap<Integer, BillingAccount> map = usageMapLiveData.getValue();
        BillingAccount billingAccount = null;
        if (map != null) {
            billingAccount = MapsKt.getValue(map, 0);
        }
        if (billingAccount == null) {
            throw new NullPointerException();
        }
        Iterator<com.ixderex.dashboard.model.Subscription> iterator = billingAccount.getSubscriptions().iterator();
        while (iterator.hasNext()) {
            com.ixderex.dashboard.model.Subscription tingSubscription = iterator.next();
            String mdn = tingSubscription.getMdn();
            int subscriptionId = tingSubscription.getSubscriptionId();
            String state = tingSubscription.getState();
            String nickname = tingSubscription.getNickname();
            String type = tingSubscription.getType();
            // The three counts come from the plan's per-feature usage and are copied into the flat
            // Subscription model beside the identity fields.
            Integer minutes = tingSubscription.getPlan().getFeatureUsed(FeatureTiers.FeatureType.FEATURE_MINUTES);
            Integer messages = tingSubscription.getPlan().getFeatureUsed(FeatureTiers.FeatureType.FEATURE_MESSAGES);
            Integer megabytes = tingSubscription.getPlan().getFeatureUsed(FeatureTiers.FeatureType.FEATURE_MEGABYTES);
            Date expirationDate = tingSubscription.getExpirationDate();
            subscriptions.add(new Subscription(mdn, subscriptionId, state, nickname, type, minutes, messages, megabytes, expirationDate));
        }
        // The bare list is set first, so its observers are notified before those of the
        // Result-wrapped LiveData.
        subscriptionListLiveData.setValue(subscriptions);
        subscriptionsLiveData.setValue(Result.success(subscriptions));
    }

    public final void loadUsage(Context context, int index) {
        // A new task is started on every call with no deduplication; two loads for one index both
        // write to the map, and whichever finishes last stays.
        UsageTask task = new UsageTask(context, index);
        task.execute();
        // The listener files the result under index, even when loads for other indices were
        // started since.
        task.setListener(listenerFor(index));
    }

    /**
     * Uses the same listener as loadUsage, so a detail result lands in the same map slot and
     * replaces a plain usage result for that index, and the reverse.
     */
    public final void loadSubscriptionsUsage(Context context, int index) {
        UsageDetailTask taskDetail = new UsageDetailTask(context, index);
        taskDetail.execute();
        taskDetail.setListener(listenerFor(index));
    }

    /**
     * Captures index so each task keeps its own target; currentIndex is assigned and read within
     * one onUsageReady call.
     */
    private UsageTask.UsageListener listenerFor(final int index) {
        return new UsageTask.UsageListener() {
            @Override public void onUsageReady(BillingAccount result) {
                currentIndex = index;
                UsageCache.this.onUsageReady(result);
            }

            @Override public void onError(String message) {
                // Errors go straight through and leave currentIndex unchanged.
                UsageCache.this.onError(message);
            }
        };
    }

    public final Date getBillCycleEnd (int index) {
        return getUsage(index).getPeriodEnd();
    }

    public final Date getBillCycleStart (int index) {
        return getUsage(index).getPeriodStart();
    }

    /**
     * Reads index 0 only and returns the meter allowance exactly as stored, with no unit
     * conversion here.
     */
    public final int getTotalGigabytes () {
        return getUsage(0).getMeterAllowance();
    }

    public final PlanClassifier.PlanType getPlanType () {
        return getUsage(0).getPlanType();
    }

    public final MutableLiveData<List<Subscription>> getSubscriptions () {
        return subscriptionListLiveData;
    }

    /**
     * Builds a new list on every call; a null bucket array gives an empty list.
     */
    public final ArrayList<UsageSubscriptionDetailsMegabytes> getMegabytes (int index) {
        ArrayList<UsageSubscriptionDetailsMegabytes> list = new ArrayList<>();
        MegabytesUsage[] megabyteBuckets = getUsage(index).getMegabyteBuckets();
        if (megabyteBuckets != null) {
            for (MegabytesUsage megabytes : megabyteBuckets) {
                String megabyteValue = megabytes.getMegabytes();
                Date date = megabytes.getDate();
                list.add(new UsageSubscriptionDetailsMegabytes(megabyteValue, date));
            }
        }
        return list;
    }

    public final int getMegabyteCount (int index) {
        return getUsage(index).getMegabytesUsed();
    }

    public final ArrayList<UsageSubscriptionDetailsMessages> getMessages (int index) {
        MessagesUsage[] messageBuckets = getUsage(index).getMessageBuckets();
        ArrayList<UsageSubscriptionDetailsMessages> list = new ArrayList<>();
        if (messageBuckets != null) {
            for (MessagesUsage messagesUsage : messageBuckets) {
                // Each bucket needs a non-null sent flag, because unboxing a null Boolean throws
                // NullPointerException.
                Boolean sent = messagesUsage.getSent();
                boolean booleanValue = sent.booleanValue();
                String partner = messagesUsage.getPartner();
                Date date = messagesUsage.getDate();
                String time = messagesUsage.getTime();
                list.add(new UsageSubscriptionDetailsMessages(booleanValue, partner, date, time));
            }
        }
        return list;
    }

    public final int getMinuteCount (int index) {
        return getUsage(index).getMinutesUsed();
    }

    public final ArrayList<UsageSubscriptionDetailsMinutes> getMinutes (int index) {
        BillingAccount usage = getUsage(index);
        ArrayList<UsageSubscriptionDetailsMinutes> list = new ArrayList<>();
        CallUsage[] minuteBuckets = usage.getMinuteBuckets();
        if (minuteBuckets != null) {
            for (CallUsage minutes : minuteBuckets) {
                // Same rule here: a null incoming flag throws on unboxing.
                Boolean isIncoming = minutes.getIncoming();
                boolean booleanValue = isIncoming.booleanValue();
                // Resolved with the cache's stored context, not with any context passed to a load
                // call.
                String displayName = minutes.getDisplayName(context);
                Date date = minutes.getDate();
                String time = minutes.getTime();
                list.add(new UsageSubscriptionDetailsMinutes(booleanValue, displayName, date, time));
            }
        }
        return list;
    }

    public final int getMessageCount (int index) {
        return getUsage(index).getMessagesUsed();
    }

    /**
     * Returns the same object as getSubscriptionsState, typed read-only here and mutable there.
     */
    public final LiveData<Result<List<Subscription>>> getSubscriptionsData () {
        return subscriptionsLiveData;
    }

    public final MutableLiveData<Result<List<Subscription>>> getSubscriptionsState () {
        return subscriptionsLiveData;
    }

    /**
     * Returns the account stored for the index, or a new blank BillingAccount when the index has
     * no entry, so getters on an unloaded index read that blank object's defaults. It throws
     * NullPointerException until the map has been published once, which first happens in
     * onUsageReady or onError.
     */
    public final BillingAccount getUsage (int index) {
        // The blank fallback is created on every call, even when a stored account replaces it.
        BillingAccount tingUsage = new BillingAccount();
        MutableLiveData<HashMap<Integer, BillingAccount>> tingUsageMap = usageMapLiveData;
        HashMap<Integer, BillingAccount> value = tingUsageMap.getValue();
        if (value == null) {
            throw new NullPointerException();
        }
        if (value.containsKey(index)) {
            HashMap<Integer, BillingAccount> checkedValue = tingUsageMap.getValue();
            if (checkedValue == null) {
                throw new NullPointerException();
            }
            tingUsage = MapsKt.getValue(checkedValue, index);
        }
        return tingUsage;
    }

    public static final class Factory {
        private Factory() {
        }

        // Creates the shared instance on first use, with double-checked locking.
        public final UsageCache getInstance(Context context) {
            UsageCache instance = UsageCache.getInstance();
            if (instance == null) {
                synchronized (this) {
                    instance = UsageCache.getInstance();
                    if (instance == null) {
                        // Only the first caller's context is kept, and it is used later for
                        // display names.
                        instance = new UsageCache(context);
                        setInstance(instance);
                    }
                }
            }
            return instance;
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Volatile, so the unlocked first read in Factory.getInstance sees a fully constructed cache.
     */
    private static volatile UsageCache instance;

    public static final UsageCache getInstance() {
        return instance;
    }

    public static final void setInstance(UsageCache usageCache) {
        instance = usageCache;
    }

    public static final Factory FACTORY = new Factory(null);
}
