/*
 * Declares one callback that receives a BillingTab together with an untyped payload.
 */
package com.ixderex.dashboard.usage.state.callback;

import com.ixderex.dashboard.billing2.BillingTab;

public interface ResultCallback {
    void onResult(BillingTab tab, Object payload);
}
