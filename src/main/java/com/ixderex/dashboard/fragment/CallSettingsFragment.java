/*
 * Builds the call settings list for the current subscription. buildPreferences walks a fixed
 * sequence of feature keys and adds a row for each one the subscription has, mostly through add*
 * helpers from BaseDevicePrefsFragment. Voicemail and roaming get custom rows from addVoicemailRow
 * and addRoamingRow, whose taps open popup menus handled by VoicemailClickListener and
 * RoamingClickListener. When isNetwork13() is false, the busy and no-answer forwarding rows open a
 * number prompt from showTextInputDialog, and PhoneNumberSaveListener checks the entry, stores it
 * through listener and reruns buildPreferences to refresh the summaries. Stored feature values are
 * read and written through listener and the Subscription it returns.
 */
package com.ixderex.dashboard.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.Subscription;
import com.ixderex.dashboard.ui.ErrorDialog;

/**
 * Depends on members it does not declare: listener, listLayout, parentGroup, the dialog field, and
 * the add* and readSavedState helpers. The companion listener classes in this package reach
 * listener through a reference to this fragment.
 */
public class CallSettingsFragment extends BaseDevicePrefsFragment {

    /**
     * Rows are added in source order, so moving a block moves its row on screen. The method also
     * runs again after a forwarding number is saved, and in that case addVoicemailRow and
     * addRoamingRow find their existing row by id and reuse it.
     */
    @Override
    protected void buildPreferences() {
        LinearLayout row;

        // With no subscription the method returns before adding anything, including the call
        // forwarding category.
        Subscription subscription = listener.getSubscription();
        if (subscription == null) return;

        // The "voice_mail" feature gets a plain switch, while the "voicemail" feature below gets a
        // row with a menu of options; both use the voicemail key and title.
        if (subscription.hasFeature("voice_mail")) {
            addToggle(R.string.pref_key_voicemail,
               getString(R.string.pref_title_voicemail),
               "voice_mail");
        }

        if (subscription.hasFeature("voicemail")) {
            addVoicemailRow(R.string.pref_key_voicemail,
                            getString(R.string.pref_title_voicemail),
                            "voicemail");
        }

        if (subscription.hasFeature("voice")) {
            addToggle(R.string.pref_key_voice,
               getString(R.string.pref_title_voice),
               "voice");
        }

        if (subscription.hasFeature("make_call")) {
            addToggle(R.string.pref_key_can_make_calls,
               getString(R.string.pref_title_can_make_calls),
               "make_call");
        }

        if (subscription.hasFeature("receive_call")) {
            addToggle(R.string.pref_key_can_receive_calls,
               getString(R.string.pref_title_can_receive_calls),
               "receive_call");
        }

        if (subscription.hasFeature("three_way")) {
            // On an isNetwork2Or20() subscription the fifth argument is false and isFeatureEnabled
            // forces the checked state to true. On any other subscription the fifth argument is
            // true and the state comes from readSavedState. The same pattern repeats for the hold,
            // call waiting, conditional and unconditional forwarding rows.
            addToggleView(R.string.pref_key_three_way,
                                    getString(R.string.pref_title_three_way),
                                    "three_way",
                                    null,
                                    !subscription.isNetwork2Or20(),
                                    isFeatureEnabled(subscription, "three_way"));

        }

        if (subscription.hasFeature("hold")) {
            addToggleView(R.string.pref_key_hold,
                                    getString(R.string.pref_title_hold),
                                    "hold",
                                    null,
                                    !subscription.isNetwork2Or20(),
                                    isFeatureEnabled(subscription, "hold"));

        }

        if (subscription.hasFeature("call_waiting")) {
            addToggleView(R.string.pref_key_call_waiting,
                                    getString(R.string.pref_title_call_waiting),
                                    "call_waiting",
                                    null,
                                    !subscription.isNetwork2Or20(),
                                    isFeatureEnabled(subscription, "call_waiting"));

        }

        if (subscription.hasFeature("call_privacy")) {
            addToggle(R.string.pref_key_hide_callerid,
               getString(R.string.pref_title_hide_callerid),
               "call_privacy");
        }

        if (subscription.hasFeature("call_international")) {
            addToggle(R.string.pref_key_allow_international,
               getString(R.string.pref_title_allow_international),
               "call_international");
        }

        if (subscription.hasFeature("enhanced_conf_call")) {
            addToggle(R.string.pref_key_conference_calling,
               getString(R.string.pref_title_conference_calling),
               "enhanced_conf_call");
        }

        if (subscription.hasFeature("call_north_america")) {
            // The North America option reuses the international title and is told apart by its own
            // key and summary.
            addToggleWithSummary(R.string.pref_key_allow_international_na,
                getString(R.string.pref_title_allow_international),
                "call_north_america",
                getString(R.string.pref_summary_allow_international_na));
        }

        if (subscription.hasFeature("international_roaming")) {

                addToggle(R.string.pref_key_intl_roaming,
                   getString(R.string.pref_title_intl_roaming),
                   "international_roaming");

        }

        if (subscription.hasFeature("roam")) {

            // Roaming gets a custom row: the switch turns it on or off, and a tap on the row picks
            // a tier.
            addRoamingRow(R.string.pref_key_roaming,
                          getString(R.string.pref_title_roaming));
        }

        if (subscription.hasFeature("wifi_calling")) {

            // This flag is true exactly when isWifiV1() is false.
            boolean disableWifiCalling = !subscription.isWifiV1();

            // This row always gets Boolean.TRUE and takes its state from readSavedState, so
            // isNetwork2Or20() plays no part here. The returned row is kept for the hint and the
            // click listener below.
            row = addToggleView(R.string.pref_key_wifi_calling,
                     getString(R.string.pref_title_wifi_calling),
                     "wifi_calling",
                     getString(R.string.pref_summary_wifi_calling),
                     Boolean.TRUE,
                     readSavedState("wifi_calling"));

            // Only when isWifiV1() is true does the row get a highlighted summary and
            // the warning on tap.
            if (!disableWifiCalling) {

                // The hint goes into the same switchSummary view that holds the summary text
                // passed above.
                appendColoredHint((TextView) row.findViewById(R.id.switchSummary));

                // Given to ErrorDialog as the close-button callback. It calls show() on the dialog
                // field that the tap handler below assigned, and returns false.
                Handler.Callback wificallback = new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message message) {

                        dialog.setInverseBackgroundForced(true);
                        dialog.show();

                        return false;
                    }
                };

                // Tapping the row shows a warning instead of toggling the switch
                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // A new ErrorDialog is built on every tap and its result is stored in the
                        // dialog field, which is the dialog that wificallback later shows.
                        ErrorDialog dialogFactory = new ErrorDialog();
                        dialogFactory.setTitle(getString(R.string.notice));
                        dialogFactory.setMessage(getString(R.string.wfc1_warning));
                        dialogFactory.setNegativeEnabled(true);
                        dialogFactory.setQuitButton(getString(R.string.btnClose), wificallback);
                        dialogFactory.setRetryButton(null, null);
                        dialog = dialogFactory.createDialog(getActivity());
                        dialog.setInverseBackgroundForced(true);
                        dialog.show();
                    }
                });
            }
        }

        // The category is added after every call row, so all the forwarding rows below are listed
        // under it.
        addCategory(R.string.pref_key_call_forwarding,
            getString(R.string.pref_title_call_forwarding));

        if (subscription.hasFeature("call_forward")) {
            addToggle(R.string.pref_key_forward_from_phone,
               getString(R.string.pref_title_forward_from_phone),
               "call_forward");
        }

        if (subscription.hasFeature("call_forward_busy")) {
            // When isNetwork13() is true this is a plain switch. Otherwise it is a row that opens a
            // number prompt.
            if (subscription.isNetwork13()) {
                addToggle(R.string.pref_key_forward_onbusy_num,
                   getString(R.string.pref_title_forward_onbusy_num),
                   "call_forward_busy");
            } else {
                // Reads the stored value on each tap, so the prompt opens with the latest number
                // even after an earlier save. Returning true marks the message as handled.
                Handler.Callback onBusyNumber = new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {

                        Object data = listener.getFeatureValue("call_forward_busy");
                        // Example: a stored Boolean true opens the prompt with an empty field,
                        // while a stored "2125550199" opens it with those digits.
                        String number =  (data instanceof Boolean) ? "" : data.toString();

                        showTextInputDialog("call_forward_busy",
                                            getString(R.string.pref_title_forward_onbusy_num),
                                            number);

                        return  true;
                    }
                };

                // The condition repeats the enclosing check, so currNumber here is always the
                // stored feature value cast to String.
                String currNumber = subscription.hasFeature("call_forward_busy") ?
                                (String) subscription.getFeature("call_forward_busy") : null;

                // Example: null or "" shows the generic busy summary, while "2125550199" is shown
                // as AccountManager.formatPhoneNumber returns it.
                String summary = currNumber == null || currNumber.isEmpty()?
                                 getString(R.string.pref_summary_forward_onbusy_num) :
                                 AccountManager.formatPhoneNumber(currNumber);

                addSwitchItem(R.string.pref_key_forward_onbusy_num,
                    getString(R.string.pref_title_forward_onbusy_num),
                    onBusyNumber,
                    summary);
            }

        }

        if (subscription.hasFeature("call_forward_no_answer")) {

            // Same split as the busy row: a plain switch when isNetwork13() is true, otherwise a
            // row that opens the number prompt and shows its own summary.
            if (subscription.isNetwork13()) {
                addToggle(R.string.pref_key_forward_noanswer_num,
                   getString(R.string.pref_title_forward_noanswer_num),
                   "call_forward_no_answer");
            } else {
                Handler.Callback onNoAnswerNumber = new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {

                        Object data = listener.getFeatureValue("call_forward_no_answer");
                        String number = (data instanceof Boolean) ? "" : data.toString();

                        showTextInputDialog("call_forward_no_answer",
                                getString(R.string.pref_title_forward_noanswer_num),
                                number);

                        return true;
                    }
                };

                // Here the current number is read through listener.getFeatureValue. A null or
                // empty result falls back to the generic no-answer summary.
                String currNumber = subscription.hasFeature("call_forward_no_answer") ?
                                    (String) listener.getFeatureValue("call_forward_no_answer") : null;

                String summary = currNumber == null || currNumber.isEmpty() ?
                                  getString(R.string.pref_summary_forward_noanswer_num) :
                                  AccountManager.formatPhoneNumber(currNumber);

                addSwitchItem(R.string.pref_key_forward_noanswer_num,
                   getString(R.string.pref_title_forward_noanswer_num),
                   onNoAnswerNumber, summary);
            }

        }

        if (subscription.hasFeature("call_forward_conditional")) {
            addToggleView(R.string.pref_key_forward_conditional,
               getString(R.string.pref_title_forward_conditional),
               "call_forward_conditional",
               null,
               !subscription.isNetwork2Or20(),
               isFeatureEnabled(subscription, "call_forward_conditional"));

        }

        if (subscription.hasFeature("call_forward_unconditional")) {
            addToggleView(R.string.pref_key_forward_unconditional,
               getString(R.string.pref_title_forward_unconditional),
               "call_forward_unconditional",
               null,
               !subscription.isNetwork2Or20(),
               isFeatureEnabled(subscription, "call_forward_unconditional"));
        }
    }

    // A locked subscription always reports the feature as on
    private boolean isFeatureEnabled(Subscription sub, String key) {
        // Example: for "hold" on an isNetwork2Or20() subscription the result is true whatever
        // readSavedState("hold") holds. On any other subscription the result is exactly the saved
        // state.
        return sub.isNetwork2Or20() ? true : readSavedState(key);
    }

    /**
     * Creates or refreshes the row that holds the voicemail switch, an option summary and a tap
     * target for the option menu.
     */
    private void addVoicemailRow(int resId, String title, String key) {

        Context ctx = getContext();
        // A row with this id exists when buildPreferences has run before. A new row is inflated
        // and appended only when none is found.
        LinearLayout row = (LinearLayout) listLayout.findViewById(resId);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                      ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater;

        params.setMargins(0,0,0,0);

        if (row == null) {

            inflater =  LayoutInflater.from(ctx);

            // parentGroup supplies layout parameters only. attachToRoot is false because the row
            // is added to listLayout just below, with full width and no margins.
            row = (LinearLayout) inflater.inflate(R.layout.preference_switch_redesign, parentGroup, false);
            // This id is what the findViewById lookup above matches on the next build.
            row.setId(resId);

            listLayout.addView(row, params);
        }

        final TextView summary = (TextView) row.findViewById(R.id.switchSummary);
        String option;
        // The summary shows only while the feature is on; with it off, the view is GONE and takes
        // no space.
        if(listener.isFeatureOn(key)) {

            option = (String) listener.getFeatureValue(key);
            // Example: a stored "spanish" shows lblVmSpanish. A value with no case leaves whatever
            // text the view already had, but still makes it visible.
            switch (option) {

                case "basic" :
                    summary.setText(ctx.getString(R.string.lblVmBasic));
                    break;

                case "english" :
                    summary.setText(ctx.getString(R.string.lblVmEnglish));
                    break;

                case "premium" :
                    summary.setText(ctx.getString(R.string.lblVmPremium));
                    break;

                case "spanish" :
                    summary.setText(ctx.getString(R.string.lblVmSpanish));
                    break;

                case "visual" :
                    summary.setText(ctx.getString(R.string.lblVmVisual));
                    break;
            }

            summary.setVisibility(View.VISIBLE);
        }
        else {
            summary.setVisibility(View.GONE);
        }

        final CompoundButton onOff = (CompoundButton) row.findViewById(R.id.switchValue);
        // Fetched once for this build and shared by the switch listener and the row click
        // listener, which both branch on isNetwork13().
        final Subscription subscription = listener.getSubscription();
        // On a newly inflated row no change listener is attached yet, so setting the initial state
        // does not store anything.
        onOff.setChecked(listener.isFeatureOn(key));
        onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton check, boolean flag) {

                // Turning the switch on stores a default, "visual" when isNetwork13() is true and
                // "english" otherwise. Turning it off clears the stored value.
                if (flag) {
                    if (subscription.isNetwork13()) {
                        listener.setFeatureValue(key, "visual");
                        summary.setText(ctx.getString(R.string.lblVmVisual));
                    } else {
                        listener.setFeatureValue(key, "english");
                        summary.setText(ctx.getString(R.string.lblVmEnglish));
                    }
                    summary.setVisibility(View.VISIBLE);
                } else {
                    listener.getSubscription().disableFeature(key);
                    summary.setVisibility(View.GONE);
                }
            }
        });
        // A tap on the row itself opens the option menu. onOff and summary are passed so that a
        // menu choice can turn the switch on and relabel the row.
        row.setOnClickListener(new VoicemailClickListener(this, ctx, subscription, onOff, summary));

        final TextView label = (TextView)row.findViewById(android.R.id.title);
        label.setText(title);
    }

    /**
     * Same build-or-reuse pattern as addVoicemailRow, fixed to the "roam" key: the summary shows
     * the stored tier, the switch mirrors isFeatureOn, and a row tap opens the tier menu.
     */
    private void addRoamingRow(int resId, String title) {

        Context ctx = getContext();
        LinearLayout row = (LinearLayout)listLayout.findViewById(resId);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater;

        params.setMargins(0,0,0,0);

        if (row == null) {

            inflater =  LayoutInflater.from(ctx);

            row = (LinearLayout)inflater.inflate(R.layout.preference_switch_redesign,
                                        parentGroup, false);
            row.setId(resId);

            listLayout.addView(row, params);
        }

        final TextView summary = (TextView)row.findViewById(R.id.switchSummary);
        String option;
        if(listener.isFeatureOn("roam")) {

            option = (String) listener.getFeatureValue("roam");
            // Example: a stored "tier2" shows lblRoamTier2. A value with no case keeps the
            // previous text, but the view is still made visible.
            switch (option) {
                case "tier1" :
                    summary.setText(ctx.getString(R.string.lblRoamTier1));
                    break;
                case "tier2" :
                    summary.setText(ctx.getString(R.string.lblRoamTier2));
                    break;
                case "tier3" :
                    summary.setText(ctx.getString(R.string.lblRoamTier3));
                    break;
                case "tier5" :
                    summary.setText(ctx.getString(R.string.lblRoamTier5));
                    break;
            }

            summary.setVisibility(View.VISIBLE);
        }
        else {
            summary.setVisibility(View.GONE);
        }

        final CompoundButton onOff = (CompoundButton)row.findViewById(R.id.switchValue);
        // As in addVoicemailRow, the state is set before the listener is attached.
        onOff.setChecked(listener.isFeatureOn("roam"));
        onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton check, boolean flag) {

                if (flag) {
                    // Switching on always stores "tier1", whatever tier was chosen before the
                    // switch was last turned off.
                    listener.setFeatureValue("roam", "tier1");
                    summary.setText(ctx.getString(R.string.lblRoamTier1));
                    summary.setVisibility(View.VISIBLE);
                } else {
                    listener.getSubscription().disableFeature("roam");
                    summary.setVisibility(View.GONE);
                }
            }
        });
        // The tier menu listener gets onOff and summary so that a chosen tier can turn the switch
        // on and relabel the row.
        row.setOnClickListener(new RoamingClickListener(this, ctx, onOff, summary));

        final TextView label = (TextView)row.findViewById(android.R.id.title);
        label.setText(title);
    }

    /**
     * OK handler for the number prompt. It holds the dialog to close on success, the input to read
     * and the feature key to write.
     */
    class PhoneNumberSaveListener implements View.OnClickListener {

        private final Dialog dialog;
        private final EditText input;
        private final String key;

        PhoneNumberSaveListener(Dialog dialog, EditText input, String key) {
            this.dialog = dialog;
            this.input = input;
            this.key = key;
        }

        @Override
        public void onClick(View view) {

            String number = input.getText().toString();

            // An empty number clears the forwarding target
            if (number.isEmpty() || isValidPhoneNumber(number)) {
                // Example: "212.555.0199" passes and is stored as typed, separators included. ""
                // is stored as an empty value. "0125550199" fails, and only the toast appears.
                listener.setFeatureValue(key, number);
                // Rerunning buildPreferences recomputes the row summary from the new value.
                buildPreferences();
                // The dialog closes only after a successful save; invalid input leaves it open
                // with the typed text for correction.
                dialog.dismiss();
            } else {
                Toast.makeText(getContext(), getString(R.string.error_invalid_mdn), Toast.LENGTH_SHORT ).show();
            }
        }

    }

    // Ten digits, not starting with 0, optionally grouped 3-3-4 with '-' or '.'
    private boolean isValidPhoneNumber(String mdn) {
        // Example: "212-555-0199" and "212-5550199" both match, since each separator is optional
        // on its own. "(212) 555-0199" and the 11-digit "12125550199" do not match.
        return mdn.matches("^[1-9][0-9]{2}[-.]?[0-9]{3}[-.]?[0-9]{4}$");
    }

    /**
     * Shows a modal prompt labelled with title and prefilled with val. A valid OK saves the entry
     * under key through PhoneNumberSaveListener.
     */
    private void showTextInputDialog(final String key, final String title, String val) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.prompt_for_text_input, parentGroup, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);

        TextView label = (TextView)view.findViewById(R.id.txtPromptLabel);
        label.setText(title);

        final EditText input = (EditText)view.findViewById(R.id.textInputPrompt);
        // val is "" when the stored value was a Boolean, so the field opens empty.
        input.setText(val);

        // The positive button is rebound after show() so that invalid input keeps the dialog open
        builder.setCancelable(false)
               .setPositiveButton(getString(R.string.btnOk), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {    }
                                });
        // With setCancelable(false) above, pressing back or tapping outside does nothing; Cancel
        // and a valid OK are the only ways to close the prompt.
        builder.setNegativeButton(getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                              });

        AlertDialog alertDialog = builder.create();
        alertDialog.setInverseBackgroundForced(true);
        alertDialog.show();

        // getButton is called after show() because the button view is not available before the
        // dialog's views are built.
        final Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new PhoneNumberSaveListener(alertDialog, input, key));
    }
}
