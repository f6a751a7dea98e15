/*
 * Turns usage from the usage cache into display values: text for the total, the billing-cycle
 * range, gigabytes, messages and minutes, plus lists of usage entries. Each text getter builds a
 * new MutableLiveData holding one value computed at call time, so that value does not change when
 * the cache does. selectSubscription asks the cache to load one subscription's usage. loadUsage
 * separately maps the cache's usage map to that subscription's Result for tingUsage, and
 * getTingUsage throws until loadUsage has run.
 */
package com.ixderex.dashboard.usage.viewmodel2;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.ixderex.dashboard.billing2.PlanClassifier;
import com.ixderex.dashboard.billing2.Result;
import com.ixderex.dashboard.usage.cache.UsageCache;
import com.ixderex.dashboard.usage.model.UsageSubscriptionDetailsMegabytes;
import com.ixderex.dashboard.usage.model.UsageSubscriptionDetailsMessages;
import com.ixderex.dashboard.usage.model.UsageSubscriptionDetailsMinutes;
import com.ixderex.dashboard.model.usage.BillingAccount;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class UsageViewModel extends AndroidViewModel {
    private UsageCache usageRepository;

    /**
     * Public, but assigned only by loadUsage, and each call swaps in a new LiveData.
     */
    public LiveData<Result<BillingAccount>> tingUsage;

    public UsageViewModel(Application application) {
        super(application);
        // A null application never reaches the cache; the path below throws NullPointerException.
        if (application != null) {
            UsageCache.Factory factory = UsageCache.FACTORY;
            Application app = getApplication();
            Intrinsics.checkExpressionValueIsNotNull(app, "getApplication()");
            this.usageRepository = factory.getInstance(app);
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * Only delegates; how an id missing from the map resolves is decided by the cache.
     */
    private final Result<BillingAccount> filterUsage(HashMap<Integer, BillingAccount> usage, int subscriptionId) {
        return this.usageRepository.resolveDetails(usage, subscriptionId);
    }

    /**
     * Loads usage for the id but leaves tingUsage unchanged; loadUsage must also be called for
     * tingUsage to follow the same id.
     */
    public final void selectSubscription(int subscriptionId) {
        UsageCache usageCache = this.usageRepository;
        Application app = getApplication();
        Intrinsics.checkExpressionValueIsNotNull(app, "getApplication()");
        usageCache.loadSubscriptionsUsage(app, subscriptionId);
    }

    public final LiveData<String> getTotalUsageText() {
        // Each call returns a fresh LiveData with a single value, so callers call again to get
        // updated text. setValue requires the main thread.
        MutableLiveData usageText = new MutableLiveData();
        usageText.setValue(this.usageRepository.getTotalGigabytes() + " GB");
        return usageText;
    }

    public final LiveData<String> getDateRangeText() {
        MutableLiveData result = new MutableLiveData();
        // Locale.US fixes English month abbreviations. The range always comes from the billing
        // cycle at index 0, whichever subscription is shown.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d", Locale.US);
        result.setValue(dateFormat.format(this.usageRepository.getBillCycleStart(0)) + " - " + dateFormat.format(this.usageRepository.getBillCycleEnd(0)));
        return result;
    }

    public final LiveData<String> getUsageText(int subscriptionId) {
        MutableLiveData result = new MutableLiveData();
        // Megabytes divided by 1024, with one decimal in the default locale; for example, 1536
        // gives "1.5 GB".
        String format = String.format("%.1f", Arrays.copyOf(new Object[]{Float.valueOf(((float) this.usageRepository.getMegabyteCount(subscriptionId)) / 1024)}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        result.setValue(format + " GB");
        return result;
    }

    public final ArrayList<UsageSubscriptionDetailsMegabytes> getMegabyteEntries(int subscriptionId) {
        return this.usageRepository.getMegabytes(subscriptionId);
    }

    public final ArrayList<UsageSubscriptionDetailsMessages> getMessageEntries(int subscriptionId) {
        return this.usageRepository.getMessages(subscriptionId);
    }

    public final LiveData<String> getMessageCountText(int subscriptionId) {
        MutableLiveData result = new MutableLiveData();
        // Uses US grouping; for example, 12345 messages gives "12,345 msg".
        result.setValue(NumberFormat.getNumberInstance(Locale.US).format(Integer.valueOf(this.usageRepository.getMessageCount(subscriptionId))) + " msg");
        return result;
    }

    public final ArrayList<UsageSubscriptionDetailsMinutes> getMinuteEntries(int subscriptionId) {
        return this.usageRepository.getMinutes(subscriptionId);
    }

    public final LiveData<String> getMinutesText(int subscriptionId) {
        MutableLiveData result = new MutableLiveData();
        // Same US grouping; for example, 1500 minutes gives "1,500 mins".
        result.setValue(NumberFormat.getNumberInstance(Locale.US).format(Integer.valueOf(this.usageRepository.getMinuteCount(subscriptionId))) + " mins");
        return result;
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
        // Reruns on each usage map emission while observed, always for the subscriptionId captured
        // here.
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

    public final boolean isNotMetered() {
        // True for every plan type other than METERED, including a null type.
        return this.usageRepository.getPlanType() != PlanClassifier.PlanType.METERED;
    }
}
