package com.ixderex.dashboard.billing;

import android.content.Context;

import com.ixderex.dashboard.payment.transaction.PaymentTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class {@link BillHistory} represents the bill history loaded from a JSON object.
 */
public class BillHistory {
    /** The required {@link Context} */
    private Context context;
    /** The {@link BillingPeriod} list */
    private ArrayList<BillingPeriod> billingPeriods = new ArrayList<BillingPeriod>();
    /** The {@link InvoiceTransaction} list */
    private ArrayList<InvoiceTransaction> transactions = new ArrayList<InvoiceTransaction>();
    /** The {@link PaymentTransaction} list */
    private ArrayList<PaymentTransaction> payments = new ArrayList<PaymentTransaction>();
    /** The {@link PurchaseOrder} list */
    private ArrayList<PurchaseOrder> orders = new ArrayList<PurchaseOrder>();
    /** The {@link Refund} list */
    private ArrayList<Refund> refunds = new ArrayList<Refund>();
    /** The {@link BillEntry} list */
    private ArrayList<BillEntry> entries = new ArrayList<BillEntry>();

    /**
     * Class {@link EntryDateComparator} provides a means of sorting the entries
     * chronologically in reverse order.
     */
    private class EntryDateComparator implements Comparator<BillEntry> {
        @Override
        public int compare(BillEntry lhs, BillEntry rhs) {
            // The arguments are swapped to give newest first. Every entry must return a non-null
            // date, or the sort throws.
            return rhs.getDate().compareTo(lhs.getDate());
        }
    }

    /**
     * Constructor for the BillHistory class.
     *
     * @param context
     *   The {@link Context} required for the BillHistory.
     */
    public BillHistory(Context context) {
        this.context = context;
    }

    /**
     * Get the bill history entries.
     *
     * @return the bill history entries
     */
    public BillEntry[] getEntries() {
        // A new array is returned each time, so callers cannot change the internal list.
        return entries.toArray(new BillEntry[0]);
    }

    /**
     * Load the bill history from a given JSON object.
     *
     * @param root
     *   The JSON object containing the bill history.
     *
     * @throws JSONException if an exception occurs
     */
    public void load(JSONObject root) throws JSONException {
        // All five arrays are required. If one is missing, JSONException is thrown after the
        // earlier lists have been reloaded, and entries is left unchanged.
        JSONObject json = root.getJSONObject("bill_history");
        JSONArray array;

        // Load the BillingPeriods
        array = json.getJSONArray("billing_periods");
        // Each typed list is cleared first, so loading again replaces its contents.
        billingPeriods.clear();
        for(int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            // Billing periods get the context because they produce localised titles. Orders and
            // refunds below are built without one.
            BillingPeriod period = new BillingPeriod(this.context);
            period.load(entry);
            billingPeriods.add(period);
        }

        // Load the InvoiceTransactions
        array = json.getJSONArray("transaction_list");
        transactions.clear();
        for(int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            InvoiceTransaction transaction = new InvoiceTransaction(this.context);
            transaction.parse(entry);
            transactions.add(transaction);
        }

        // Load the PaymentTransactions
        array = json.getJSONArray("payments");
        payments.clear();
        for(int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            // The factory picks the payment subtype from the entry.
            PaymentTransaction payment = PaymentTransaction.create(this.context, entry);
            payments.add(payment);
        }

        // Load the PurchaseOrders
        array = json.getJSONArray("orders");
        orders.clear();
        for(int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            PurchaseOrder order = new PurchaseOrder();
            order.parse(entry);
            orders.add(order);
        }

        // Load the Refunds
        array = json.getJSONArray("refunds");
        refunds.clear();
        for(int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            Refund refund = new Refund();
            refund.parse(entry);
            refunds.add(refund);
        }

        // The sort is stable, so entries with equal dates keep this order: periods, transactions,
        // payments, orders, then refunds. Cleared first, as the typed lists are, so loading again
        // replaces the entries.
        entries.clear();
        entries.addAll(billingPeriods);
        entries.addAll(transactions);
        entries.addAll(payments);
        entries.addAll(orders);
        entries.addAll(refunds);

        // Sorts the bill history in reverse chronological order
        Collections.sort(entries, new EntryDateComparator());
    }
}
