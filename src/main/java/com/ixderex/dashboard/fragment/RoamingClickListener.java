/*
 * Opens the roaming tier popup when the row from addRoamingRow is tapped, checks the item for the
 * tier now stored, and hands clicks to RoamingMenuItemListener. That listener reads the
 * package-visible fields here to turn the switch on, relabel the summary and store the tier
 * through the fragment's listener.
 */
package com.ixderex.dashboard.fragment;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixderex.dashboard.R;

class RoamingClickListener implements View.OnClickListener {

    final Context ctx;
    final CompoundButton button;
    final CallSettingsFragment fragment;
    final TextView textView;

    RoamingClickListener(CallSettingsFragment frag,
                         Context context,
                         CompoundButton cButton,
                         TextView tView) {

        this.fragment = frag;
        this.ctx = context;
        this.button = cButton;
        this.textView = tView;
    }

    @Override
    public void onClick(View view) {

        PopupMenu menu = new PopupMenu(ctx, view);
        menu.setOnMenuItemClickListener(new RoamingMenuItemListener(this));
        // Inflating must come before the lookups below, since findItem finds nothing in an empty
        // menu.
        menu.inflate(R.menu.chooser_verizon_roaming);

        // With roaming off, no item is checked, and a stored value with no case also checks none.
        // Example: a stored "tier3" checks roam_tier3.
        if (fragment.listener.isFeatureOn("roam")) {
            String roamLevel = (String)fragment.listener.getSubscription().getFeature("roam");
            switch (roamLevel) {
                case "tier1" :
                    menu.getMenu().findItem(R.id.roam_tier1).setChecked(true);
                    break;
                case "tier2" :
                    menu.getMenu().findItem(R.id.roam_tier2).setChecked(true);
                    break;
                case "tier3" :
                    menu.getMenu().findItem(R.id.roam_tier3).setChecked(true);
                    break;
                case "tier5" :
                    // Tier 5 is hidden in the menu unless it is the current level
                    menu.getMenu().findItem(R.id.roam_tier5).setVisible(true);
                    menu.getMenu().findItem(R.id.roam_tier5).setChecked(true);
                    break;
            }
        }
        menu.show();
    }
}
