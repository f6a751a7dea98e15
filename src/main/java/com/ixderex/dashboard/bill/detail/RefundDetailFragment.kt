/*
 * Shows a refund entry in the bottom sheet and lists its items with the parent's addItemRows.
 * setTransaction keeps the refund in its own field, and the overridden populateViews binds from
 * that field. The parent's order field therefore stays unset, and its binding is never used.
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
import com.ixderex.dashboard.billing.Refund
import com.ixderex.dashboard.views.UsageViews

class RefundDetailFragment : PurchaseDetailFragment() {
    private lateinit var mRefund: Refund

    private fun bindOrderViews() {
        requireView().findViewById<TextView>(ResourceIds.cardBillViewTitle).text = getString(R.string.payment_refund)
        requireView().findViewById<TextView>(ResourceIds.totalLabel).text = getString(R.string.total_subtitle, mRefund.amountText)
        // The date is shown exactly as the entry formats it, with no surrounding label string.
        requireView().findViewById<TextView>(ResourceIds.billingCycleText).text = mRefund.formattedDate

        requireView().findViewById<TextView>(ResourceIds.totalAmount).text = mRefund.amountText
        requireView().findViewById<TextView>(ResourceIds.itemAmount).text = mRefund.amountText

        val listView: LinearLayout = requireView().findViewById(ResourceIds.listLayout)
        addItemRows(listView, buildRefundItemMap())

        requireView().findViewById<ImageView>(ResourceIds.closeIcon).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Uses the same name-keyed map as purchases, so items that share a name merge into one row
     * holding the last price.
     */
    private fun buildRefundItemMap(): LinkedHashMap<String, String> {
        val map = LinkedHashMap<String, String>()
        mRefund.items.forEach {
            map[it.name] = UsageViews.formatDollars(it.price)
        }
        return map
    }

    /**
     * Only a Refund is accepted; anything else throws before the field is set.
     */
    override fun setTransaction(entry: BillEntry) {
        if (entry !is Refund) {
            throw ClassCastException("expected TingRefund")
        }
        mRefund = entry
    }

    override fun populateViews() {
        bindOrderViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_refund_detail, container, false) as LinearLayout
    }

}
