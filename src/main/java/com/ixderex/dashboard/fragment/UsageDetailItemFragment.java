/*
 * Shows the detail of one Subscription in a RecyclerView. The host activity must implement
 * Listeners.UsageDetailItemListener, which supplies the subscription and displays errors. onCreate
 * picks the item from saved state or from the listener, and onCreateView builds the list with its
 * layout manager. setupAdapter then binds the item through a UsageDetailAdapter.
 * onSaveInstanceState writes the item's summary under "usageData", which onCreate parses back on
 * re-creation.
 */
package com.ixderex.dashboard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.adapter.UsageDetailAdapter;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.usage.Subscription;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a single Usage Detail screen.
 */
public class UsageDetailItemFragment extends Fragment {

    private Listeners.UsageDetailItemListener listener;
    private RecyclerView recyclerView;
    private UsageDetailAdapter adapter;
    private LinearLayout rootLayout = null;
    private Subscription item = null;

    /**
     * Needs onCreateView to have run, because recyclerView is null before then, and onCreate to
     * have set item. The adapter gets the application context.
     */
    public void setupAdapter() {
        this.adapter = new UsageDetailAdapter(getActivity().getApplicationContext(), item);
        this.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // The key "usageData" must match the one onCreate checks and parses with
            // Subscription.fromJson.
            outState.putString("usageData", this.item.getSummary().toString());
        } catch (final JSONException e1) {
            this.item = this.listener.getSubscription();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Rethrowing with the host's name makes a host without the listener interface fail
            // here at attach time, not at the first callback.
            this.listener = (Listeners.UsageDetailItemListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnUsageDetailItemSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state holding usageData takes precedence over the listener. If parsing fails, the
        // error is shown and item keeps its current value.
        if (savedInstanceState != null && savedInstanceState.containsKey("usageData")) {
            try {
                this.item = Subscription.fromJson(new JSONObject(savedInstanceState.getString("usageData")));
            } catch (final JSONException e) {
                this.listener.showError(e.getMessage());
            } catch (final ServiceException e) {
                this.listener.showError(e.getMessage());
            }
        } else if (this.item == null) {
            // The listener is asked only when nothing is held yet, so an item already present is
            // kept.
            this.item = this.listener.getSubscription();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_usage_detail_item, container, false);

        this.recyclerView = (RecyclerView) this.rootLayout.findViewById(R.id.usageDetail);
        // A RecyclerView shows nothing without a layout manager; this one stacks rows vertically.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return this.rootLayout;
    }

}
