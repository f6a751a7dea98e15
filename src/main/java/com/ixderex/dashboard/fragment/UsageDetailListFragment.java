/*
 * Lists the usage records of one feature type (minutes, messages or megabytes) in a RecyclerView
 * inside a swipe-to-refresh layout, and shows a text instead when the list is empty. The host
 * activity must implement Listeners.UsageItemListener, which handles refresh requests, item
 * selection, errors and stopListening. The host pushes data through showMinutes, showMessages or
 * showMegabytes. Each of these replaces the adapter, records currentFeature, toggles the empty
 * state and ends the refresh spinner. A tap or long-press resolves the row through the current
 * adapter, according to currentFeature, and passes its summary to listener.onItemSelected.
 */
package com.ixderex.dashboard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.adapter.MegabytesAdapter;
import com.ixderex.dashboard.adapter.MessagesAdapter;
import com.ixderex.dashboard.adapter.MinutesAdapter;
import com.ixderex.dashboard.model.usage.CallUsage;
import com.ixderex.dashboard.model.usage.FeatureTiers;
import com.ixderex.dashboard.model.usage.MegabytesUsage;
import com.ixderex.dashboard.model.usage.MessagesUsage;
import com.ixderex.dashboard.model.usage.Subscription;
import com.ixderex.dashboard.ui.SwipeTouchListener;

import org.json.JSONException;

/**
 * A fragment listing usage items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Listeners.UsageItemListener} interface.
 */
public class UsageDetailListFragment extends Fragment {

    private Listeners.UsageItemListener listener;
    private RecyclerView recyclerView;
    private LinearLayout rootLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set together with the adapter in each show method; reportItemSelected relies on the pair
     * matching to pick the right adapter cast.
     */
    private FeatureTiers.FeatureType currentFeature = null;

    public static UsageDetailListFragment newInstance() {
        // The bundle is empty: the fragment takes no arguments and gets its data later through the
        // show methods.
        final Bundle args = new Bundle();
        final UsageDetailListFragment fragment = new UsageDetailListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Exactly one of the empty-state text and the refresh layout, which holds the list, is
     * visible. Example: a call with zero usages shows the text and hides the list.
     */
    private void showEmptyState(boolean show) {
        TextView emptyUsage = (TextView) this.rootLayout.findViewById(R.id.usageDetailNoResults);
        if (show) {
            emptyUsage.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyUsage.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.listener = (Listeners.UsageItemListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnUsageItemInteraction");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.usage_detail, container, false);
        // refreshLayout must be assigned here, before any show method or setRefreshing runs
        // against it.
        refreshLayout = (SwipeRefreshLayout) rootLayout.findViewById(R.id.refresh_usage);

        this.recyclerView = (RecyclerView) this.rootLayout.findViewById(R.id.usageActionList);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A click and a long-click on a row have the same effect: both report the row's selection.
        this.recyclerView.addOnItemTouchListener(new SwipeTouchListener(getActivity(), recyclerView, new SwipeTouchListener.SwipeListener() {

            @Override
            public void onItemLongClick(View view, int position) {
                reportItemSelected(position);
            }

            @Override
            public void onItemClick(View view, int position) {
                reportItemSelected(position);
            }

            // Swipes are ignored.
            @Override
            public void onSwipe() {
                // TODO Listen for swipes
            }
        }));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is shown until the host delivers data through a show method, which
                // calls setRefreshing(false).
                setRefreshing(true);
                listener.refresh();
            }
        });

        // The pager makes this view after the host has shown its data (and anew after a page was
        // detached), so the host is asked to show it again, as on pause.
        this.listener.stopListening();
        return this.rootLayout;
    }



    @Override
    public void onPause() {
        super.onPause();
        // Pausing makes the same stopListening request as view creation does.
        this.listener.stopListening();
    }

    protected void reportItemSelected(int position) {
        Subscription selection = null;
        try {
            // Example: after showMessages, tapping row 3 calls MessagesAdapter.getMessage(3). The
            // cast holds because currentFeature and the adapter are always set together.
            switch (currentFeature) {
                case FEATURE_MINUTES:
                    selection = ((MinutesAdapter) this.recyclerView.getAdapter()).getCall(position);
                    break;
                case FEATURE_MESSAGES:
                    selection = ((MessagesAdapter) this.recyclerView.getAdapter()).getMessage(position);
                    break;

                case FEATURE_MEGABYTES:
                    selection = ((MegabytesAdapter) this.recyclerView.getAdapter()).getUsage(position);
                    break;
                default:
                    break;
            }

            // If the adapter returns no item for the position, nothing is reported.
            if (selection != null) {
                final String item = selection.getSummary();
                this.listener.onItemSelected(position, item);
            }
        } catch (final JSONException e) {
            // getSummary can throw JSONException; the error is passed to the host rather than
            // propagated.
            this.listener.showError("Unknown item type");
        }
    }

    public void setRefreshing(boolean isRefreshing) {
        // The null check allows calls before onCreateView, for example from the host, without
        // failing.
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(isRefreshing);
        }
    }

    public void showMegabytes(String summaryLabel, MegabytesUsage[] usages) {
        // Data arriving before the view exists is dropped, because the show methods do nothing
        // while recyclerView is null.
        if (this.recyclerView != null) {
            final MegabytesAdapter megabytesAdapter = new MegabytesAdapter(getActivity().getApplicationContext(), summaryLabel, usages);
            this.recyclerView.setAdapter(megabytesAdapter);
            currentFeature = FeatureTiers.FeatureType.FEATURE_MEGABYTES;
            showEmptyState(usages.length == 0);
            setRefreshing(false);
        }
    }

    public void showMessages(String summaryLabel, MessagesUsage[] usages) {
        if (this.recyclerView != null) {
            final MessagesAdapter messagesAdapter = new MessagesAdapter(getActivity().getApplicationContext(), summaryLabel, usages);
            this.recyclerView.setAdapter(messagesAdapter);
            currentFeature = FeatureTiers.FeatureType.FEATURE_MESSAGES;
            showEmptyState(usages.length == 0);
            setRefreshing(false);
        }
    }

    public void showMinutes(String summaryLabel, CallUsage[] usages) {
        if (this.recyclerView != null) {
            // The activity itself is passed as context here, while the other two show methods pass
            // the application context.
            final MinutesAdapter minutesAdapter = new MinutesAdapter(getActivity(), summaryLabel, usages);
            this.recyclerView.setAdapter(minutesAdapter);
            currentFeature = FeatureTiers.FeatureType.FEATURE_MINUTES;
            // The empty state is decided by the array length, so a zero-length array shows the
            // no-results text.
            showEmptyState(usages.length == 0);
            setRefreshing(false);
        }
    }
}
