/*
 * Sets the detail view model's canRefresh flag each time the usage cache's subscriptions state
 * emits. The flag is true only if that state is non-null and the dashboard summary LiveData
 * already holds a value, so a null state always resets it to false.
 */
package com.ixderex.dashboard.usage.viewmodel2;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.ixderex.dashboard.billing2.Result;

final class SubscriptionDetailUsageObserver implements Observer<Result> {
    final MediatorLiveData<Boolean> canRefresh;
    final SubscriptionDetailViewModel viewModel;

    @Override
    public void onChanged(Result subscriptionsState) {
        this.canRefresh.setValue(Boolean.valueOf(subscriptionsState != null && this.viewModel.getSummaryRepository().getSubscriptionsLiveData().getValue() != null));
    }

    SubscriptionDetailUsageObserver(MediatorLiveData<Boolean> canRefresh, SubscriptionDetailViewModel viewModel) {
        this.canRefresh = canRefresh;
        this.viewModel = viewModel;
    }
}
