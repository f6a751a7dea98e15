package com.ixderex.dashboard.fragment;

import androidx.fragment.app.Fragment;

/**
 * Fragment that can show a loading state
 */
public abstract class LoadingFragment extends Fragment {

    /**
     * Subclasses show their loading indicator when the argument is true and hide it when false.
     */
    public abstract void setLoading(boolean isLoading);
}
