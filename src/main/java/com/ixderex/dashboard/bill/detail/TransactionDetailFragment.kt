/*
 * Shows one paid invoice transaction in a single-line bottom sheet detail. The parent hands the
 * entry in through setTransaction, which keeps it only if it is an InvoiceTransaction.
 * populateViews then writes its title, date and amount into the views. setTransaction must run
 * before populateViews, because mTransaction is lateinit and reading it unset throws.
 */
package com.ixderex.dashboard.bill.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixderex.dashboard.R
import com.ixderex.dashboard.billing.BillEntry
import com.ixderex.dashboard.billing.InvoiceTransaction

class TransactionDetailFragment : PurchaseDetailFragment() {
    private lateinit var mTransaction: InvoiceTransaction

    /**
     * Sets the amount and title rows. bindOrderViews calls it after the header fields.
     */
    private fun bindAmounts() {
        requireView().findViewById<TextView>(R.id.amount).text = mTransaction.amountText
        requireView().findViewById<TextView>(R.id.title).text = mTransaction.title
    }

    /**
     * The same amountText fills the total subtitle, totalAmount, itemAmount and, through
     * bindAmounts, the amount row. The header is always the payment string, and the close icon
     * only dismisses the sheet.
     */
    private fun bindOrderViews() {
        requireView().findViewById<TextView>(R.id.cardBillViewTitle).text = getString(R.string.payment)
        requireView().findViewById<TextView>(R.id.totalLabel).text = getString(R.string.total_subtitle, mTransaction.amountText)
        requireView().findViewById<TextView>(R.id.billingCycleText).text = getString(R.string.paid_on, mTransaction.formattedDate)
        requireView().findViewById<TextView>(R.id.totalAmount).text = mTransaction.amountText
        requireView().findViewById<TextView>(R.id.itemAmount).text = mTransaction.amountText
        bindAmounts()

        requireView().findViewById<ImageView>(R.id.closeIcon).setOnClickListener { dismiss() }
    }

    /**
     * Any BillEntry other than InvoiceTransaction is rejected with ClassCastException.
     */
    override fun setTransaction(entry: BillEntry) {
        if (entry is InvoiceTransaction) {
            mTransaction = entry
        } else {
            throw ClassCastException("expected TingInvoiceTransaction")
        }
    }

    override fun populateViews() {
        bindOrderViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The cast throws ClassCastException if the layout root is not a LinearLayout.
        return inflater.inflate(R.layout.bottom_sheet_single_liner_detail, container, false) as LinearLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
