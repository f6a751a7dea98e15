/*
 * Applies a tier picked from the roaming popup. Every click turns the row's switch on. The four
 * tier ids then set the matching summary label, make it visible, and store "tier1", "tier2",
 * "tier3" or "tier5" under "roam".
 */
package com.ixderex.dashboard.fragment;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ixderex.dashboard.R;

class RoamingMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final RoamingClickListener clickListener;

    RoamingMenuItemListener(RoamingClickListener listener) {

        this.clickListener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // If the switch was off, this first fires the switch listener from addRoamingRow, which
        // stores "tier1"; the branch below then replaces it. Example: picking tier3 with roaming
        // off stores "tier1" and then "tier3".
        clickListener.button.setChecked(true);
        if (item.getItemId() == R.id.roam_tier1) {
            clickListener.textView.setText(clickListener.ctx.getString(R.string.lblRoamTier1));
            clickListener.textView.setVisibility(View.VISIBLE);
            clickListener.fragment.listener.setFeatureValue("roam", "tier1");
        } else if (item.getItemId() == R.id.roam_tier2) {
            clickListener.textView.setText(clickListener.ctx.getString(R.string.lblRoamTier2));
            clickListener.textView.setVisibility(View.VISIBLE);
            clickListener.fragment.listener.setFeatureValue("roam", "tier2");
        } else if (item.getItemId() == R.id.roam_tier3) {
            clickListener.textView.setText(clickListener.ctx.getString(R.string.lblRoamTier3));
            clickListener.textView.setVisibility(View.VISIBLE);
            clickListener.fragment.listener.setFeatureValue("roam", "tier3");
        } else if (item.getItemId() == R.id.roam_tier5) {
            clickListener.textView.setText(clickListener.ctx.getString(R.string.lblRoamTier5));
            clickListener.textView.setVisibility(View.VISIBLE);
            clickListener.fragment.listener.setFeatureValue("roam", "tier5");
        }

        // Returns false, reporting the click as not consumed here.
        return false;
    }
}
