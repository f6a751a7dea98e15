package com.ixderex.dashboard.fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base class for bottom sheet fragments.
 */
public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {
}
