/*
 * Sets the detail view model's canRefresh flag each time the dashboard summary emits. The flag is
 * true only if that summary is non-null and the usage cache's subscriptions data already holds a
 * value, so a null summary always resets it to false.
 */
package com.ixderex.dashboard.usage.viewmodel2;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.ixderex.dashboard.model.SubscriptionList;

final class SubscriptionDetailSummaryObserver implements Observer<SubscriptionList> {
    final MediatorLiveData<Boolean> canRefresh;
    final SubscriptionDetailViewModel viewModel;

    @Override
    public void onChanged(SubscriptionList summary) {
        this.canRefresh.setValue(Boolean.valueOf(summary != null && this.viewModel.getUsageRepository().getSubscriptionsData().getValue() != null));
    }

    SubscriptionDetailSummaryObserver(MediatorLiveData<Boolean> canRefresh, SubscriptionDetailViewModel viewModel) {
        this.canRefresh = canRefresh;
        this.viewModel = viewModel;
    }
}
