/*
 * Process-wide holder of two LiveData streams fed by BillHistoryTask: the raw history wrapped in a
 * Result, and display rows built from its entries. getBillHistory returns the same LiveData object
 * on every call, so each new outcome replaces the last one for all observers.
 * Companion.getInstance creates the instance lazily, and clear drops it.
 */
package com.ixderex.dashboard.ui.summary.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ixderex.dashboard.billing.BillEntry;
import com.ixderex.dashboard.billing.BillHistory;
import com.ixderex.dashboard.billing.history.model.BillingHistoryItem;
import com.ixderex.dashboard.billing2.Result;
import com.ixderex.dashboard.service.BillHistoryTask;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance per process. Each getBillHistory starts a bill history fetch; its outcome
 * arrives through onSuccess and onError. The history rows are set before the bill history result,
 * so an observer of getBillHistory finds them in getHistory.
 */
public final class UsageSummaryRepository implements BillHistoryTask.BillHistoryListener {
    private final MutableLiveData<Result<BillHistory>> billHistory;
    private final MutableLiveData<List<BillingHistoryItem>> history;
    /**
     * This is the context from the first getInstance call; contexts passed in later calls are
     * ignored.
     */
    private final Context context;
    /**
     * volatile, so the unlocked first read in getInstance sees a fully constructed instance.
     */
    private static volatile UsageSummaryRepository instance;
    public static final Companion companion = new Companion();

    private UsageSummaryRepository(Context context) {
        this.context = context;
        this.billHistory = new MutableLiveData<>();
        this.history = new MutableLiveData<>();
    }

    public static final class Companion {
        // Lazily creates the shared instance with double-checked locking.
        public final UsageSummaryRepository getInstance(Context context) {
            UsageSummaryRepository current = instance;
            if (current == null) {
                // Locks on the Companion singleton. The second read inside the lock stops two
                // threads from both creating an instance.
                synchronized (this) {
                    current = instance;
                    if (current == null) {
                        current = new UsageSummaryRepository(context);
                        instance = current;
                    }
                }
            }

            return current;
        }

        private Companion() {
        }
    }

    /**
     * Only the shared reference is dropped. Holders of the old instance keep using it, and the
     * next getInstance builds a new one.
     */
    public final void clear() {
        instance = null;
    }

    public final LiveData<Result<BillHistory>> getBillHistory() {
        BillHistoryTask task = new BillHistoryTask(this.context);
        task.setListener(this);
        // Every call starts another task. Two calls run two fetches whose results land in the same
        // LiveData in the order they complete.
        task.execute();
        return this.billHistory;
    }

    public final LiveData<List<BillingHistoryItem>> getHistory() {
        return this.history;
    }

    @Override
    public void onError(String message) {
        // An error replaces any earlier success but leaves the history rows as they were.
        // LiveData.setValue must run on the main thread.
        this.billHistory.setValue(Result.error(message, null));
    }

    @Override
    public void onSuccess(BillHistory billHistory) {
        List<BillingHistoryItem> items = new ArrayList<>();
        for (BillEntry entry : billHistory.getEntries()) {
            // Each row keeps the entry itself along with its date, title and amount text.
            items.add(new BillingHistoryItem(entry, entry.getDate(), entry.getTitle(), entry.getAmountText()));
        }
        this.history.setValue(items);
        this.billHistory.setValue(Result.success(billHistory));
    }
}
