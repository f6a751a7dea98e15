/*
 * Supplies a new Fragment for a tab index, so each page is created only when it is asked for.
 */
package com.ixderex.dashboard.ui;

import androidx.fragment.app.Fragment;

/**
 * Builds the fragment of a tab when TabSpec first needs it.
 */
public interface FragmentFactory {
	Fragment createFragment(int position);
}
