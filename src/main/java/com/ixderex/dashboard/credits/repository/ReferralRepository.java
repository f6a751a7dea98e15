package com.ixderex.dashboard.credits.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ixderex.dashboard.model.Referral;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.service.ReferralFeedTask;
import com.ixderex.dashboard.service.ReferralFeedTask.FeedListener;
import com.ixderex.dashboard.billing2.Result;

/**
 * One shared instance per process. Feed results arrive through onLoaded and onError and go to the
 * same object that getReferrals returns.
 */
public final class ReferralRepository implements FeedListener {
    private final MutableLiveData<Result<Referral>> referrals;
    private final Context context;
    /**
     * Volatile so that the unsynchronized first read in getInstance sees a fully built repository.
     */
    private static volatile ReferralRepository instance;
    public static final Companion companion = new Companion();

    private ReferralRepository(Context context) {
        this.context = context;
        this.referrals = new MutableLiveData<>();
    }

    public static final class Companion {
        // Lazily creates the shared instance with double-checked locking.
        public final ReferralRepository getInstance(Context context) {
            ReferralRepository current = ReferralRepository.getInstance();
            if (current == null) {
                synchronized (this) {
                    current = ReferralRepository.getInstance();
                    if (current == null) {
                        ReferralRepository repository = new ReferralRepository(context);
                        ReferralRepository.setInstance(repository);
                        current = repository;
                    }
                }
            }

            return current;
        }

        private Companion() {
        }
    }

    public static final ReferralRepository getInstance() {
        return instance;
    }

    public static final void setInstance(ReferralRepository repository) {
        instance = repository;
    }

    /**
     * Only the shared reference is dropped. Holders of the old instance keep using it, and the
     * next getInstance builds a new one.
     */
    public final void clearInstance() {
        instance = null;
    }

    public final LiveData<Result<Referral>> getReferrals() {
        return this.referrals;
    }

    /**
     * Returns the cached referral at once. A feed load starts only when it is not loaded yet, and
     * its outcome comes later through the listener; a loaded one goes to the live data at once.
     */
    public final Referral loadReferrals() {
        AccountManager accountManager = AccountManager.getInstance();
        Referral referral = accountManager.getCustomerReferrals();
        ReferralFeedTask task = new ReferralFeedTask(this.context);
        if (!referral.isLoaded()) {
            task.startTransactionLoad();
            task.setListener(this);
        } else {
            this.referrals.setValue(Result.success(referral));
        }

        return referral;
    }

    /**
     * Always runs a fresh feed task, whatever is cached.
     */
    public final void checkReferrals() {
        ReferralFeedTask task = new ReferralFeedTask(this.context);
        task.execute();
        task.setListener(this);
    }

    @Override
    public void onError(String feedResultDescription) {
        this.referrals.setValue(Result.error(feedResultDescription, null));
    }

    @Override
    public void onLoaded(Referral referral) {
        this.referrals.setValue(Result.success(referral));
    }
}
