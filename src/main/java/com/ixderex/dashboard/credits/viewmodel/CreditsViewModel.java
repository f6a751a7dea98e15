package com.ixderex.dashboard.credits.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.ixderex.dashboard.model.Referral;
import com.ixderex.dashboard.billing2.Result;
import com.ixderex.dashboard.credits.repository.ReferralRepository;

public final class CreditsViewModel extends AndroidViewModel {
    private final ReferralRepository repository;

    public final void clear() {
        this.repository.clearInstance();
    }

    public final void loadReferrals() {
        this.repository.loadReferrals();
    }

    public final void checkReferrals() {
        this.repository.checkReferrals();
    }

    public final LiveData<Result<Referral>> getReferrals() {
        return this.repository.getReferrals();
    }

    public CreditsViewModel(Application application) {
        super(application);
        // Shares the process-wide repository. After clear this view model still holds the
        // old one, while new callers get a fresh instance.
        this.repository = ReferralRepository.companion.getInstance(application);
    }
}
