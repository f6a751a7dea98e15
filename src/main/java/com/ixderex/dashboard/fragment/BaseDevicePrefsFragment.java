package com.ixderex.dashboard.fragment;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Base class to support device preferences fragments.
 */
public abstract class BaseDevicePrefsFragment extends AbstractPrefsFragment {

    /**
     * Set in onAttach and cleared in onDetach. readSavedState and saveSwitchValue throw
     * NullPointerException outside that span.
     */
    FragmentListeners.DevicePrefsListener listener;
    /**
     * Subclasses assign and show this; it holds only the most recent dialog.
     */
    AlertDialog dialog = null;


    @Override
    public Boolean readSavedState(String type) {
        return listener.getSavedState(type);
    }


    @Override
    public void saveSwitchValue(String type, Object value) {
        listener.saveFeatureValue(type, value);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (FragmentListeners.DevicePrefsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnDevicePrefsFragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}
