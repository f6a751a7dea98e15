package com.ixderex.dashboard.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ixderex.dashboard.R;

/**
 * Base fragment that builds a list of preference rows
 */
public abstract class AbstractPrefsFragment extends Fragment {

    LinearLayout listLayout;
    ViewGroup parentGroup;

    /**
     * The color is masked to its low 24 bits so %06X prints only RRGGBB without alpha; for example
     * 0xFF1E88E5 becomes "1E88E5". The existing text is taken as a plain string and parsed as HTML
     * together with the appended suffix.
     */
    void appendColoredHint(final TextView txtView) {
        txtView.setText(Html.fromHtml(txtView.getText().toString()
            + String.format(" <font color='#%06X'>%s</font>", (0xFFFFFF & ContextCompat.getColor(getContext(), R.color.ting)),
                getString(R.string.huh))), TextView.BufferType.SPANNABLE);
    }

    /**
     * Add a category header to the list
     * @param category
     * @param title
     */
    void addCategory(int category, String title) {
        LinearLayout prefLayout;
        // The category id doubles as the view id, so calling again with the same id only updates
        // the title and never adds a second header.
        prefLayout = (LinearLayout) listLayout.findViewById(category);
        if (prefLayout == null) {
            // No header. Add a new one to the list
            prefLayout = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.preference_category, parentGroup, false);
            // Setting the id is what lets the lookup above find this header on later calls.
            prefLayout.setId(category);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);
            listLayout.addView(prefLayout, lp);
        }
        // The title is set on every call, whether the header was just inflated or already present.
        TextView txtView = (TextView) prefLayout.findViewById(android.R.id.title);
        txtView.setText(title);
    }

    /**
     * Add a clickable row to the list. Clicks are passed to the callback with the clicked view as the message object
     * @param switchId
     * @param title
     * @param callback
     */
    void addSwitch(int switchId, String title, final Handler.Callback callback) {
        addSwitchItem(switchId, title, callback, null);
    }

    /**
     * Add a clickable row to the list, with an optional subtitle. The row's switch is hidden;
     * the logout key gets its own layout.
     * @param switchId
     * @param title
     * @param callback
     */
    void addSwitchItem(final int switchId, String title, final Handler.Callback callback, String subtitle) {
        // The switchId is used as the view id, so repeated calls reuse the row. The logout row is
        // recognised by comparing against the R.string.pref_key_logout resource id.
        LinearLayout prefLayout = (LinearLayout) listLayout.findViewById(switchId);
        if (prefLayout == null) {
            // No switch row. Add it
            LayoutParams lp;

            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            if (switchId == R.string.pref_key_logout) {
                prefLayout = (LinearLayout) inflater.inflate(R.layout.preference_logout, parentGroup, false);
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // The margin values are in pixels, not dp. The logout row gets a 25px gap above
                // it.
                lp.setMargins(0, 25, 0, 0);
            } else {
                prefLayout = (LinearLayout) inflater.inflate(R.layout.preference_switch, parentGroup, false);
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);
            }

            prefLayout.setId(switchId);
            listLayout.addView(prefLayout, lp);
        }
        // Register click handler if provided
        if (callback != null) {
            prefLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click builds a new Message whose obj is the clicked row view. The
                    // return value of handleMessage is ignored.
                    Message msg = new Message();
                    msg.obj = v;
                    callback.handleMessage(msg);
                }
            });
        }
        // Set title
        if (switchId != R.string.pref_key_logout) {
            TextView txtView = (TextView) prefLayout.findViewById(android.R.id.title);
            txtView.setText(title);
            TextView subtitleView = (TextView) prefLayout.findViewById(R.id.switchSummary);
            if (subtitle != null) {
                subtitleView.setText(subtitle);
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
            CompoundButton compound = (CompoundButton) prefLayout.findViewById(R.id.switchValue);
            // The switch is hidden so the row behaves as a plain clickable item.
            compound.setVisibility(View.GONE);
        } else {
            TextView txtView = (TextView) prefLayout.findViewById(R.id.title);
            txtView.setText(title);
        }
    }

    /**
     * Add a toggle row to the list. The checked state is passed in by invoking {@link #readSavedState} and the "save" happens by invoking {@link #saveSwitchValue}
     * @param switchId
     * @param prefKey
     * @param title
     */
    LinearLayout addToggle(int switchId, String title, final String prefKey) {
        return addToggleWithSummary(switchId, title, prefKey, null);
    }

    LinearLayout addToggleWithSummary(int switchId, String title, final String prefKey, String summary) {
        // The saved state is read once, at build time. readSavedState must not return null,
        // because setChecked unboxes it.
        final Boolean checked = readSavedState(prefKey);
        return addToggleView(switchId, title, prefKey, summary, Boolean.TRUE, checked);
    }

    /**
     * The enabled and checked values are unboxed by setEnabled and setChecked, so both must be
     * non-null. The returned row lets callers adjust it further.
     */
    LinearLayout addToggleView(int switchId, String title, final String prefKey, String summary, final Boolean enabled, final Boolean checked) {
        LinearLayout prefLayout = (LinearLayout) listLayout.findViewById(switchId);
        if (prefLayout == null) {
            // No switch row. Add it
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            prefLayout = (LinearLayout) inflater.inflate(R.layout.preference_switch_redesign, parentGroup, false);
            prefLayout.setId(switchId);
            final LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);
            listLayout.addView(prefLayout, lp);
        }
        TextView txtView = (TextView) prefLayout.findViewById(android.R.id.title);
        txtView.setText(title);

        TextView summaryView = (TextView) prefLayout.findViewById(R.id.switchSummary);
        if (summary != null) {
            summaryView.setText(summary);
        } else {
            // A null summary hides the summary view. A non-null one only sets its text.
            summaryView.setVisibility(View.GONE);
        }

        CompoundButton compound = (CompoundButton) prefLayout.findViewById(R.id.switchValue);
        // On a newly inflated row this runs before the listener below is attached, so loading the
        // saved value does not call saveSwitchValue.
        compound.setChecked(checked);
        compound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value reaches saveSwitchValue as a boxed Boolean.
                saveSwitchValue(prefKey, isChecked);
            }
        });
        // A disabled toggle still shows its checked state but cannot be changed.
        compound.setEnabled(enabled);
        return prefLayout;
    }

    /**
     * Allow re-reading switch data
     * @param prefKey
     * @return A boolean representing whether the preference is on or off
     */
    protected abstract Boolean readSavedState(String prefKey);

    /**
     * During construction, build out all the rows/sections in use. This is called from {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     */
    protected abstract void buildPreferences();

    protected abstract void saveSwitchValue(String key, Object value);

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The container is kept so the add methods can inflate rows with the correct layout
        // params. attachToRoot stays false because listLayout adds them.
        parentGroup = container;

        final ScrollView view = (ScrollView) inflater.inflate(R.layout.fragment_prefs, container, false);
        listLayout = (LinearLayout) view.findViewById(R.id.llDevicePrefs);

        // This must come after listLayout is assigned, since every add method looks up and appends
        // rows there.
        buildPreferences();

        return view;
    }
}
