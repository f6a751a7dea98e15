/*
 * ViewPager2 adapter with three fixed pages: device preferences at position 0, call settings at
 * position 1 and SMS preferences at position 2.
 */
package com.ixderex.dashboard.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ixderex.dashboard.fragment.CallSettingsFragment;
import com.ixderex.dashboard.fragment.DevicePrefsFragment;
import com.ixderex.dashboard.fragment.SmsPrefsFragment;

public final class UsageFragmentAdapter extends FragmentStateAdapter {

    public UsageFragmentAdapter(FragmentActivity fa) {
        super(fa);
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0: return new DevicePrefsFragment();

            case 1: return new CallSettingsFragment();

            case 2: return new SmsPrefsFragment();
        }

        // A plain empty Fragment is returned for any other position; with getItemCount at 3, the
        // pager asks only for positions 0 to 2.
        return new Fragment();
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
