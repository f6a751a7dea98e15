/*
 * Declares two operations a host supplies: setting a refreshing flag and taking a Toolbar.
 */
package com.ixderex.dashboard.usage.state.callback;

import androidx.appcompat.widget.Toolbar;

public interface ToolbarHost {
    void setRefreshing(boolean refreshing);

    void setToolbar(Toolbar toolbar);
}
