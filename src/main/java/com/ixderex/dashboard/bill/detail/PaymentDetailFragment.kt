/*
 * Shows a single payment entry in the bottom sheet. setTransaction stores the entry. When the
 * inherited onViewCreated calls populateViews, this subclass fills the single-line layout from
 * that entry instead of the parent's purchase fields. The parent's order field is never set here,
 * so every binding must go through the overrides in this class.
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
import com.ixderex.dashboard.ResourceIds
import com.ixderex.dashboard.billing.BillEntry
import com.ixderex.dashboard.payment.transaction.PaymentTransaction

class PaymentDetailFragment : PurchaseDetailFragment() {

    private lateinit var mPayment: PaymentTransaction

    private fun bindOrderViews() {
        // Negative amounts get the credit title, while zero or positive amounts get the refund
        // string, so -5.00 reads as credit and 0 reads as refund.
        val title = if (mPayment.amount < 0) getString(R.string.payment_credit) else getString(R.string.payment_refund)
        requireView().findViewById<TextView>(ResourceIds.cardBillViewTitle).text = title
        requireView().findViewById<TextView>(ResourceIds.totalLabel).text = getString(R.string.total_subtitle, mPayment.amountText)
        requireView().findViewById<TextView>(ResourceIds.billingCycleText).text = getString(R.string.paid_on, mPayment.formattedDate)
        requireView().findViewById<TextView>(ResourceIds.totalAmount).text = mPayment.amountText
        requireView().findViewById<TextView>(ResourceIds.itemAmount).text = mPayment.amountText
        bindAmountAndTitle()

        requireView().findViewById<ImageView>(ResourceIds.closeIcon).setOnClickListener {
            dismiss()
        }
    }

    private fun bindAmountAndTitle() {
        requireView().findViewById<TextView>(ResourceIds.amount).text = mPayment.amountText
        requireView().findViewById<TextView>(ResourceIds.title).text = mPayment.title
    }

    /**
     * Must run before the view is created. A non-payment entry throws here, and if this is never
     * called, the first read of mPayment in bindOrderViews throws instead.
     */
    override fun setTransaction(transaction: BillEntry) {
        if (transaction !is PaymentTransaction) {
            throw ClassCastException("expected TingPaymentTransaction")
        }
        mPayment = transaction
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The cast to LinearLayout throws if the inflated layout's root is some other view type.
        return inflater.inflate(R.layout.bottom_sheet_single_liner_detail, container, false) as LinearLayout
    }

    override fun populateViews() {
        bindOrderViews()
    }
}
