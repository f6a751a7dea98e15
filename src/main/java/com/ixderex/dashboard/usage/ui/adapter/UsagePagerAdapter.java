/*
 * Supplies three pages to a ViewPager2: megabyte details, call minutes and messages, each a
 * fragment built from the subscription id and that page's list. The lists are stored by reference
 * and handed to the fragment factories whenever FragmentStateAdapter asks for a page, which it can
 * do again after a page is destroyed, so they must stay valid for as long as the adapter is in
 * use.
 */
package com.ixderex.dashboard.usage.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ixderex.dashboard.usage.model.UsageSubscriptionDetailsMegabytes;
import com.ixderex.dashboard.usage.model.UsageSubscriptionDetailsMessages;
import com.ixderex.dashboard.usage.model.UsageSubscriptionDetailsMinutes;
import com.ixderex.dashboard.usage.UsageMessagesFragment;
import com.ixderex.dashboard.usage.UsageMinutesFragment;
import com.ixderex.dashboard.usage.UsageSubscriptionDetailsFragment;

import java.util.ArrayList;

public final class UsagePagerAdapter extends FragmentStateAdapter {
    private final   int              subscriptionId;
    private final ArrayList<UsageSubscriptionDetailsMegabytes> megabytes;
    private final ArrayList<UsageSubscriptionDetailsMinutes> minutes;
    private final ArrayList<UsageSubscriptionDetailsMessages> messages;


    public UsagePagerAdapter (
            FragmentActivity fragmentActivity,
            int subscriptionId,
            ArrayList<UsageSubscriptionDetailsMegabytes> megabytes,
            ArrayList<UsageSubscriptionDetailsMinutes> minutes,
            ArrayList<UsageSubscriptionDetailsMessages> messages) {
        super(fragmentActivity);
        this.subscriptionId = subscriptionId;
        this.megabytes = megabytes;
        this.minutes = minutes;
        this.messages = messages;
    }

    @Override public int getItemCount () {
        // The fixed count must match the branches in createFragment, which are positions 0, 1 and
        // everything else.
        return 3;
    }

    @Override public Fragment createFragment (int position) {
        if (position == 0) {
            return UsageSubscriptionDetailsFragment.Companion.newInstance(subscriptionId, megabytes);
        } else if (position == 1) {
            return UsageMinutesFragment.Companion.newInstance(subscriptionId, minutes);
        } else {
            return UsageMessagesFragment.Companion.newInstance(subscriptionId, messages);
        }
    }
}
