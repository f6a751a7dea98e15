/*
 * Every click turns the row's switch on first. basic, visual and premium then set the matching
 * summary label, make it visible and store the option through the fragment's listener. Any other
 * item only turns the switch on.
 */
package com.ixderex.dashboard.fragment;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ixderex.dashboard.R;

/**
 * Applies a choice from the isNetwork13() voicemail menu under the "voicemail" key.
 */
class VoicemailVerizonMenuListener implements PopupMenu.OnMenuItemClickListener {

    final VoicemailClickListener clickListener;


    VoicemailVerizonMenuListener(VoicemailClickListener listener) {

        this.clickListener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // On a row that was off, this fires the addVoicemailRow switch listener, which stores
        // "visual" for isNetwork13(); the branch below then overwrites it. Example: picking basic
        // with voicemail off stores "visual" and then "basic".
        clickListener.button.setChecked(true);
        if (item.getItemId() == R.id.vm_basic) {
            clickListener.textView.setText(clickListener.ctx.getString(R.string.lblVmBasic));
            clickListener.textView.setVisibility(View.VISIBLE);
            clickListener.fragment.listener.setFeatureValue("voicemail", "basic");
        } else if (item.getItemId() == R.id.vm_visual) {
            clickListener.textView.setText(clickListener.ctx.getString(R.string.lblVmVisual));
            clickListener.textView.setVisibility(View.VISIBLE);
            clickListener.fragment.listener.setFeatureValue("voicemail", "visual");
        } else if (item.getItemId() == R.id.vm_premium) {
            clickListener.textView.setText(clickListener.ctx.getString(R.string.lblVmPremium));
            clickListener.textView.setVisibility(View.VISIBLE);
            clickListener.fragment.listener.setFeatureValue("voicemail", "premium");
        }

        return false;
    }
}
