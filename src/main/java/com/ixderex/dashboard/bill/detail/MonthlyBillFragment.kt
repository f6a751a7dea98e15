/*
 * Shows one billing period's charges in a bottom sheet. setBillingPeriod must store a
 * BillingPeriod before the view is created, because onViewCreated calls refresh and every builder
 * reads the lateinit period. renderBillDetails fills the header and totals. It then picks one of
 * two row layouts based on AccountManager.isNgEnabled. The builders turn period fields into
 * insertion-ordered label-to-amount maps or DisplayItem lists, which the UsageViews helpers add to
 * the list layouts.
 */
package com.ixderex.dashboard.bill.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixderex.dashboard.R
import com.ixderex.dashboard.billing2.DisplayItem
import com.ixderex.dashboard.views.UsageViews.addAmountItems
import com.ixderex.dashboard.views.UsageViews.addAmountItemsWithDividers
import com.ixderex.dashboard.views.UsageViews.formatDollars
import com.ixderex.dashboard.views.UsageViews.toWholeGigabytes
import com.ixderex.dashboard.fragment.BaseBottomSheetFragment
import com.ixderex.dashboard.model.AccountManager
import com.ixderex.dashboard.billing.BillEntry
import com.ixderex.dashboard.billing.BillingPeriod
import com.ixderex.dashboard.billing.BillingPeriodCharge

class MonthlyBillFragment : BaseBottomSheetFragment() {

    /**
     * Reading this before setBillingPeriod has run throws UninitializedPropertyAccessException.
     */
    private lateinit var tingBillingPeriod: BillingPeriod

    /**
     * Passes the period's start ("MMM d") and then its end date with year ("MMM d, yyyy") into the
     * billing_header_general format string.
     */
    private fun buildPeriodTitle(): String {
        val billDate = tingBillingPeriod.formatToDate("MMM d, yyyy")
        val serviceDate = tingBillingPeriod.formatFromDate("MMM d")
        return String.format(getString(R.string.billing_header_general), serviceDate, billDate)
    }

    private fun describeDataTopUp(dataTopUp: BillingPeriodCharge): String {
        // Removes the data_top_up_for label text from the description and trims it, so only the
        // phone number is left to format.
        val phoneNumber = dataTopUp.description.replace(getString(R.string.data_top_up_for), "").trim()
        return "${toWholeGigabytes(dataTopUp.quantity)} GB (${AccountManager.formatMDN(phoneNumber)})"
    }

    /**
     * LinkedHashMap keeps the rows in insertion order: international calls, roaming minutes,
     * roaming messages, roaming data, then directory assistance. Only amounts that pass hasCharge
     * are added, so the result can be empty.
     */
    private fun buildExtrasCharges(): LinkedHashMap<String, String> {
        val extrasCharges = linkedMapOf<String, String>()
        if (hasCharge(tingBillingPeriod.internationalCallCharge)) {
            extrasCharges[getString(R.string.lblBillingIntlCalling)] =
                formatDollars(tingBillingPeriod.internationalCallCharge)
        }

        if (hasCharge(tingBillingPeriod.roamingCall)) {
            extrasCharges[getString(R.string.lblBillingRoamingMinutes)] = formatDollars(tingBillingPeriod.roamingCall)
        }

        if (hasCharge(tingBillingPeriod.roamingText)) {
            extrasCharges[getString(R.string.lblBillingRoamingMessages)] = formatDollars(tingBillingPeriod.roamingText)
        }

        if (hasCharge(tingBillingPeriod.roamingData)) {
            extrasCharges[getString(R.string.lblBillingRoamingMegabytes)] = formatDollars(tingBillingPeriod.roamingData)
        }

        if (hasCharge(tingBillingPeriod.daCallCharge)) {
            extrasCharges[getString(R.string.lblBillingDirectoryAssistance)] = formatDollars(tingBillingPeriod.daCallCharge)
        }

        return extrasCharges
    }

    /**
     * Adds a header row with an empty amount, then one row per top-up. With no top-ups the list is
     * empty, so no header appears either.
     */
    private fun buildDataTopUpRows(): ArrayList<DisplayItem> {
        val rows = arrayListOf<DisplayItem>()
        if (tingBillingPeriod.dataTopUps.isNotEmpty()) {
            rows.add(DisplayItem(getString(R.string.data_top_up), ""))
            for (dataTopUp in tingBillingPeriod.dataTopUps) {
                rows.add(
                    DisplayItem(
                        AccountManager.formatMDN(describeDataTopUp(dataTopUp)),
                        formatDollars(dataTopUp.amount)
                    )
                )
            }
        }

        return rows
    }

    /**
     * All four rows are always added, even at zero. Each key embeds its count, so 512 billable
     * megabytes becomes "512 MB" inside the lblBillingMegabytes label.
     */
    private fun buildMobileServiceCharges(): LinkedHashMap<String, String> {
        val mobileServiceCharges = linkedMapOf<String, String>()

        mobileServiceCharges[getString(R.string.num_of_devices, tingBillingPeriod.phoneLineCount.toString())] =
            formatDollars(tingBillingPeriod.phoneLineFeeTotal)

        mobileServiceCharges[
            String.format(getString(R.string.lblBillingMegabytes), "${tingBillingPeriod.billableMegabytes} MB")
        ] = formatDollars(tingBillingPeriod.megabytesCharge)

        mobileServiceCharges[
            String.format(getString(R.string.lblBillingMessages), "${tingBillingPeriod.billableMessages} msg")
        ] = formatDollars(tingBillingPeriod.messagesCharge)

        mobileServiceCharges[
            String.format(getString(R.string.lblBillingMinutes), "${tingBillingPeriod.billableMinutes} min")
        ] = formatDollars(tingBillingPeriod.minutesCharge)

        return mobileServiceCharges
    }

    /**
     * Builds a header such as "Plan x3 lines" followed by one row per line charge. If there are no
     * line charges, nothing is returned, even when flex is enabled.
     */
    private fun buildLineRows(): ArrayList<DisplayItem> {
        val lines = arrayListOf<DisplayItem>()
        if (tingBillingPeriod.phoneLineCharges.isNotEmpty()) {
            lines.add(DisplayItem("${tingBillingPeriod.planDisplayName} x${tingBillingPeriod.phoneLineCount} lines", ""))
            for (lineCharge in tingBillingPeriod.phoneLineCharges) {
                lines.add(DisplayItem(AccountManager.formatMDN(lineCharge.description), formatDollars(lineCharge.amount)))
            }

            // Under flex, the data charge appears in the line list, not as a separate service row.
            if (AccountManager.isFlexEnabled()) {
                lines.add(
                    DisplayItem(
                        String.format(getString(R.string.lblBillingMegabytes), "${tingBillingPeriod.billableMegabytes} MB"),
                        formatDollars(tingBillingPeriod.megabytesCharge)
                    )
                )
            }
        }

        return lines
    }

    /**
     * Used when isNgEnabled is false. It fills the two lists from the label maps with dividers,
     * and no data top-up rows are shown.
     */
    private fun populateMobileAndExtras() {
        addAmountItemsWithDividers(
            requireContext(),
            requireView().findViewById(R.id.mobileServiceListLayout),
            buildMobileServiceCharges()
        )

        addAmountItemsWithDividers(
            requireContext(),
            requireView().findViewById(R.id.extrasListLayout),
            buildExtrasCharges()
        )
    }

    /**
     * Used when isNgEnabled is true. Line rows go under mobile services, top-ups go into
     * extrasListLayout, and the filtered extras charges go into the separate extrasListLayout1.
     */
    private fun populateDetailRows() {
        addAmountItems(
            requireContext(),
            requireView().findViewById(R.id.mobileServiceListLayout),
            buildLineRows()
        )

        addAmountItems(
            requireContext(),
            requireView().findViewById(R.id.extrasListLayout),
            buildDataTopUpRows()
        )

        addAmountItemsWithDividers(
            requireContext(),
            requireView().findViewById(R.id.extrasListLayout1),
            buildExtrasCharges()
        )
    }

    private fun renderBillDetails() {
        requireView().findViewById<TextView>(R.id.totalAmount).text = tingBillingPeriod.amountText

        // This sums the same four amounts that buildMobileServiceCharges lists, so the header
        // matches its rows. For example, 6.00 + 2.50 + 1.00 + 0.50 gives 10.00.
        requireView().findViewById<TextView>(R.id.mobileServiceAmount).text =
            formatDollars(
                tingBillingPeriod.phoneLineFeeTotal +
                    tingBillingPeriod.megabytesCharge +
                    tingBillingPeriod.messagesCharge +
                    tingBillingPeriod.minutesCharge
            )

        requireView().findViewById<TextView>(R.id.cardBillViewTitle).text =
            getString(R.string.title_bill_for, buildPeriodTitle())

        requireView().findViewById<TextView>(R.id.currentBillLabel).text =
            getString(R.string.monthly_bill_total_subtitle, tingBillingPeriod.amountText)

        // The extras header combines other charges with data top-ups, since both kinds of row
        // appear under extras.
        requireView().findViewById<TextView>(R.id.extrasCharges).text =
            formatDollars(tingBillingPeriod.otherChargesTotal + tingBillingPeriod.dataTopUpTotal)

        requireView().findViewById<TextView>(R.id.taxAmount).text =
            formatDollars(tingBillingPeriod.taxTotal)

        // The flag is checked each time the sheet renders, so it decides which of the two layouts
        // gets filled.
        if (AccountManager.isNgEnabled()) {
            populateDetailRows()
        } else {
            populateMobileAndExtras()
        }

        requireView().findViewById<ImageView>(R.id.closeIcon).setOnClickListener {
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A sheet the system recreates (rotation, process restore) has no period, as
        // setBillingPeriod was not called on it, so it closes instead of rendering.
        if (savedInstanceState != null) {
            dismiss()
            return
        }
        // A first-time creation renders right away, which relies on setBillingPeriod having
        // already been called.
        refresh()
    }

    /**
     * Accepts only a BillingPeriod. A null entry or any other BillEntry subtype throws
     * ClassCastException and leaves the field unset.
     */
    fun setBillingPeriod(billEntry: BillEntry?) {
        if (billEntry is BillingPeriod) {
            tingBillingPeriod = billEntry
        } else {
            throw ClassCastException("expected TingBillingPeriod")
        }
    }

    /**
     * Calls requireView, so it throws if the sheet has no view yet.
     */
    fun refresh() {
        renderBillDetails()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passes false for attachToRoot because the fragment machinery attaches the returned view
        // to the container itself.
        return inflater.inflate(R.layout.bottom_sheet_monthly_bill, container, false)
    }

    // Amounts below one cent are treated as no charge.
    private fun hasCharge(amount: Double): Boolean {
        // For example, 0.005 and any negative amount return false, while 0.01 returns true.
        return amount >= 0.01
    }
}
