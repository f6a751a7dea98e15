/*
 * Shows a purchase order as a bottom sheet with totals, tax, shipping and one row per item, and is
 * the base for the payment and refund sheets. Callers hand the entry to setTransaction before the
 * sheet is shown. onViewCreated then calls populateViews, which subclasses override so they bind
 * their own entry through their own private fields. addItemRows is shared, so each sheet builds
 * its item list the same way.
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
import com.ixderex.dashboard.fragment.BaseBottomSheetFragment
import com.ixderex.dashboard.billing.BillEntry
import com.ixderex.dashboard.billing.PurchaseOrder
import com.ixderex.dashboard.views.UsageViews

// Detail view for a purchase order
open class PurchaseDetailFragment : BaseBottomSheetFragment() {

    private lateinit var mOrder: PurchaseOrder

    /**
     * Keys are item names, so two items with the same name collapse into one row: the later price
     * replaces the earlier one, and the row keeps the position of the first.
     */
    private fun buildOrderItemMap(): LinkedHashMap<String, String> {
        val map = LinkedHashMap<String, String>()
        mOrder.items.forEach {
            map[it.name] = UsageViews.formatDollars(it.price)
        }
        return map
    }

    private fun formatShippingCost(): String {
        // Anything under one cent, including zero and negative values, shows the free-shipping
        // text, so 0.004 shows free and 0.01 shows a dollar amount.
        return if (mOrder.shipping < 0.01) getString(R.string.order_free_shipping)
        else UsageViews.formatDollars(mOrder.shipping)
    }

    private fun bindOrderViews() {
        requireView().findViewById<TextView>(ResourceIds.cardBillViewTitle).text = getString(R.string.purchase)
        requireView().findViewById<TextView>(ResourceIds.totalLabel).text = getString(R.string.total_subtitle, mOrder.amountText)
        requireView().findViewById<TextView>(ResourceIds.totalAmount).text = mOrder.amountText
        // The hardware line formats the raw amount here, while the total lines use the entry's own
        // amountText.
        requireView().findViewById<TextView>(ResourceIds.hardwareAmount).text = UsageViews.formatDollars(mOrder.amount)
        requireView().findViewById<TextView>(ResourceIds.taxAmount).text = UsageViews.formatDollars(mOrder.tax)
        requireView().findViewById<TextView>(ResourceIds.shippingAmount).text = formatShippingCost()

        val listView: LinearLayout = requireView().findViewById(ResourceIds.listLayout)
        addItemRows(listView, buildOrderItemMap())

        requireView().findViewById<ImageView>(ResourceIds.closeIcon).setOnClickListener {
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A sheet the system recreates (rotation, process restore) has no entry, as setTransaction
        // was not called on it, so it closes instead of binding. This covers the subclasses too.
        if (savedInstanceState != null) {
            dismiss()
            return
        }
        // Reached only on a fresh creation, after setTransaction has set the field that the
        // override reads.
        populateViews()
    }

    fun addItemRows(root: LinearLayout, listItems: LinkedHashMap<String, String>) {
        var index = 0
        listItems.forEach {
            val view = View.inflate(context, com.ixderex.dashboard.R.layout.redesign_item_amount, null)
            val divider = View.inflate(context, com.ixderex.dashboard.R.layout.divider, null)
            view.findViewById<TextView>(R.id.amount).text = it.value
            view.findViewById<TextView>(R.id.title).text = it.key
            root.addView(view)
            // A divider goes only between rows: three items give two dividers, one item gives
            // none, and an empty map adds nothing at all.
            if (index < listItems.size - 1) root.addView(divider)
            index++
        }
    }

    /**
     * Stores the entry the sheet will show. An entry of another type throws ClassCastException
     * here rather than later, when the views are bound.
     */
    open fun setTransaction(transaction: BillEntry) {
        if (transaction !is PurchaseOrder) {
            throw ClassCastException("expected TingPurchaseOrder")
        }
        mOrder = transaction
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            com.ixderex.dashboard.R.layout.bottom_sheet_purchase_detail,
            container,
            false
        ) as LinearLayout
    }

    open fun populateViews() {
        bindOrderViews()
    }
}
