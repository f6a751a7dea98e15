/*
 * Shows billing history entries in a swipe-to-refresh list and reports a tapped entry, with its
 * position, to the host activity, which must implement FragmentListeners.BillingListListener. The
 * view is built in onCreateView and the host pushes entries in through setBillingItems. Pulling to
 * refresh asks the host to reload and keeps the spinner on until setBillingItems turns it off.
 */
package com.ixderex.dashboard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.adapter.BillingHistoryAdapter;
import com.ixderex.dashboard.billing.BillEntry;
import com.ixderex.dashboard.ui.SwipeTouchListener;

public class BillingListFragment extends Fragment {

    private FragmentListeners.BillingListListener listener;
    private BillingHistoryAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout rootLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Kept so setBillingItems can match the divider orientation to the list.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Both the position and the adapter's entry at that position go to the host.
     */
    private void onBillingSelected(int position) {
        listener.onBillingItemSelected(position, adapter.getEntry(position));
    }


    /**
     * Utility method to set the swipe refreshing indicator.
     *
     * @param refreshing <code>true</code> if this should be enabled.
     */
    public void setRefreshing(boolean refreshing) {

        // This is null before onCreateView, so early calls are ignored.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }


    /**
     * Needs an attached fragment whose view exists, since getContext() and recyclerView are read
     * without a null check. Each call installs a new adapter over the previous one.
     */
    public void setBillingItems(BillEntry[] entries) {

        adapter = (new BillingHistoryAdapter(getContext().getApplicationContext(), entries));

        recyclerView.setAdapter(adapter);

        // The divider orientation follows the layout manager, which is vertical by default for a
        // LinearLayoutManager.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);
        setRefreshing(false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is checked once here, so later listener calls need no cast.
        if (context instanceof FragmentListeners.BillingListListener) {
            listener = (FragmentListeners.BillingListListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implemenet OnBillingListFragmentUpdated");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootLayout = (LinearLayout) inflater.inflate(R.layout.billing_history_list, container, false);

        refreshLayout = rootLayout.findViewById(R.id.refresh_billing_list);

        recyclerView = rootLayout.findViewById(R.id.billingItemList);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // A tap and a long press both select the entry, and swipes are ignored.
        recyclerView.addOnItemTouchListener(
                new SwipeTouchListener(getContext(),
                        recyclerView, new SwipeTouchListener.SwipeListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onBillingSelected(position);
                    }

                    @Override
                    public void onSwipe() {
                        // Defined but not used
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        onBillingSelected(position);
                    }
                }));

        // Shows the spinner, then asks the host to reload; setBillingItems stops it.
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
        // Releases the host activity reference once detached.
        listener = null;
    }
}
