/*
 * Handles a tap on the voicemail row built by addVoicemailRow. It picks the menu and item listener
 * from the subscription's isNetwork13() result, checks the item for the stored option and shows
 * the popup. The item listener then reads the package-visible fields here to turn the switch on,
 * relabel the summary and store the choice.
 */
package com.ixderex.dashboard.fragment;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.model.Subscription;

/**
 * Opens the voicemail option menu. When isNetwork13() is true the menu offers visual, basic and
 * premium; otherwise it offers english and spanish. Each menu has its own item listener.
 */
class VoicemailClickListener implements View.OnClickListener {

    final Context ctx;
    /**
     * The subscription captured when the row was built decides which menu opens. The stored option
     * itself is read from listener.getSubscription() on each tap.
     */
    final Subscription subscription;
    final CallSettingsFragment fragment;
    final CompoundButton button;
    final TextView textView;

    VoicemailClickListener(CallSettingsFragment frag,
                           Context context,
                           Subscription sub,
                           CompoundButton onOff,
                           TextView summary) {

        this.fragment = frag;
        this.ctx = context;
        this.subscription = sub;
        this.button = onOff;
        this.textView = summary;
    }

    @Override
    public void onClick(View view) {

        PopupMenu menu = new PopupMenu(ctx, view);
        String option;
        if (subscription.isNetwork13()) {
            menu.setOnMenuItemClickListener(new VoicemailVerizonMenuListener(this));
            // Inflating comes before the findItem calls, which search only the inflated items.
            menu.inflate(R.menu.chooser_verizon_voicemail);
            // With voicemail off, or with a stored option that has no case, no item is checked.
            // Example: a stored "basic" checks vm_basic.
            if (fragment.listener.isFeatureOn("voicemail")) {
                option = (String) fragment.listener.getSubscription().getFeature("voicemail");
                switch (option) {
                    case "visual" :
                        menu.getMenu().findItem(R.id.vm_visual).setChecked(true);
                        break;
                    case "premium" :
                        // Premium is hidden in the menu unless it is the current option
                        menu.getMenu().findItem(R.id.vm_premium).setVisible(true);
                        menu.getMenu().findItem(R.id.vm_premium).setChecked(true);
                        break;
                    case "basic" :
                        menu.getMenu().findItem(R.id.vm_basic).setChecked(true);
                        break;
                }
            }
        }
        else {
            menu.setOnMenuItemClickListener(new VoicemailBasicMenuListener(this));
            menu.inflate(R.menu.chooser_voicemail);
            if (fragment.listener.isFeatureOn("voicemail")) {
                option = (String) fragment.listener.getSubscription().getFeature("voicemail");
                switch (option) {
                    case "english" :
                        menu.getMenu().findItem(R.id.vm_english).setChecked(true);
                        break;
                    case "spanish" :
                        menu.getMenu().findItem(R.id.vm_spanish).setChecked(true);
                        break;
                }
            }
        }
        menu.show();
    }
}
