/*
 * Shows the account's alerts in a swipe-to-refresh list and passes user actions to the host
 * activity, which must implement FragmentListeners.AlertListListener. onAttach captures the host,
 * and onCreateView inflates the layout and wires the add button, row taps and pull-to-refresh. The
 * host then pushes data in through setAlerts. A pull shows the spinner and asks the host to
 * reload, and the spinner stops when setAlerts or the host calls setRefreshing(false).
 */
package com.ixderex.dashboard.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.adapter.AlertsAdapter;
import com.ixderex.dashboard.alerts.Alert;
import com.ixderex.dashboard.ui.SwipeTouchListener;

/**
 * Fragment to support displaying alerts.
 */
public class AlertListFragment extends Fragment {

    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private FragmentListeners.AlertListListener listener;
    private AlertsAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout rootLayout;
    private SwipeRefreshLayout refreshLayout;

    public AlertListFragment() {
        // Required empty public constructor
    }


    /**
     * The position comes from the touch listener and indexes into the adapter installed by the
     * latest setAlerts call.
     */
    private void onAlertSelected(int position) {

        listener.editAlert(adapter.getAlert(position));
    }


    /**
     * Views are looked up from rootLayout on every call, so onCreateView must have run first.
     */
    private void updateEmptyView(boolean empty) {
        TextView emptyView = rootLayout.findViewById(R.id.alertListNoResults);
        LinearLayout header = rootLayout.findViewById(R.id.alert_list_header);
        // With no alerts, the no-results text replaces both the header and the list container.
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
            header.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            header.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Utility method to set the swipe refreshing indicator.
     *
     * @param refreshing <code>true</code> if this should be enabled.
     */
    public void setRefreshing(boolean refreshing) {

        // This is null before onCreateView, so an early call is ignored instead of failing.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }


    /**
     * Set the alerts to be displayed.
     *
     * @param list list of alerts to be displayed.
     */
    public void setAlerts(Alert[] list) {
        // Needs an attached fragment with a created view, since getContext() and recyclerView are
        // null otherwise. Each call builds a new adapter, so the shown list is replaced, not
        // merged.
        adapter = (new AlertsAdapter(getContext().getApplicationContext(), list));

        recyclerView.setAdapter(adapter);
        // An empty array shows the no-results view and hides the list; list must not be null,
        // because its length is read.
        updateEmptyView(list.length == 0);
        // Ends any pull-to-refresh started in onRefresh.
        setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentListeners.AlertListListener) {
            listener = (FragmentListeners.AlertListListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnAlertFragmentUpdated");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootLayout = (LinearLayout) inflater.inflate(R.layout.alert_list, container, false);

        refreshLayout = rootLayout.findViewById(R.id.refresh_alerts);

        recyclerView = rootLayout.findViewById(R.id.alertsList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        View addButton = rootLayout.findViewById(R.id.add_button);
        // Outline clipping exists only from API 21, so older devices keep the button's default
        // shape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            addButton.setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    // The oval is sized from the dimension resource, not the view's measured size;
                    // a diameter of 56 px gives an oval from (0,0) to (56,56).
                    int diameter = getResources()
                            .getDimensionPixelSize(R.dimen.round_button_diameter);
                    outline.setOval(0, 0, diameter, diameter);
                }
            });
            addButton.setClipToOutline(true);
        }

        // Passes null instead of an alert, unlike a row tap, which passes the adapter's alert.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.editAlert(null);
            }
        });

        // A tap and a long press both open the touched alert for editing, and swipes do nothing.
        recyclerView.addOnItemTouchListener(
                new SwipeTouchListener(getContext(),
                        recyclerView, new SwipeTouchListener.SwipeListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onAlertSelected(position);
                    }

                    @Override
                    public void onSwipe() {
                        // defined but not used
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        onAlertSelected(position);
                    }
                }));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setRefreshing(true);
                listener.onRefreshRequested();
            }
        });

        return rootLayout;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the fragment holds no activity after detaching.
        listener = null;
    }

}
