package com.ixderex.dashboard.fragment;

/**
 * Base class for bottom sheet fragments.
 */
public abstract class BaseBottomSheetFragment extends com.google.android.material.bottomsheet.b_2 {
}
