/*
 * Applies a choice from the voicemail menu shown when isNetwork13() is false. Every click turns
 * the row's switch on, and english or spanish then sets the summary label, shows it and stores the
 * option under "voicemail".
 */
package com.ixderex.dashboard.fragment;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ixderex.dashboard.R;

class VoicemailBasicMenuListener implements PopupMenu.OnMenuItemClickListener {

    final VoicemailClickListener clickListener;


    VoicemailBasicMenuListener(VoicemailClickListener listener) {

        this.clickListener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // If the switch was off, this first fires the addVoicemailRow switch listener, which
        // stores "english" before a spanish choice replaces it.
        clickListener.button.setChecked(true);
        if (item.getItemId() == R.id.vm_english) {
            clickListener.textView.setText(clickListener.ctx.getString(R.string.lblVmEnglish));
            clickListener.textView.setVisibility(View.VISIBLE);
            clickListener.fragment.listener.setFeatureValue("voicemail", "english");
        } else if (item.getItemId() == R.id.vm_spanish) {
            clickListener.textView.setText(clickListener.ctx.getString(R.string.lblVmSpanish));
            clickListener.textView.setVisibility(View.VISIBLE);
            clickListener.fragment.listener.setFeatureValue("voicemail", "spanish");
        }

        return false;
    }
}
