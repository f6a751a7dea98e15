package com.ixderex.dashboard.usage.viewmodel2;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.ixderex.dashboard.billing2.Result;

/**
 * Recomputes canRefresh whenever the subscriptions state changes. The result is true only if that
 * state and the current dashboard summary are both non-null.
 */
final class SubscriptionListUsageObserver implements Observer<Result> {
    final MediatorLiveData<Boolean> canRefresh;
    final SubscriptionListViewModel viewModel;

    @Override
    public void onChanged(Result subscriptionsState) {
        this.canRefresh.setValue(Boolean.valueOf(subscriptionsState != null && this.viewModel.getSummaryRepository().getSubscriptionsLiveData().getValue() != null));
    }

    SubscriptionListUsageObserver(MediatorLiveData<Boolean> canRefresh, SubscriptionListViewModel viewModel) {
        this.canRefresh = canRefresh;
        this.viewModel = viewModel;
    }
}
