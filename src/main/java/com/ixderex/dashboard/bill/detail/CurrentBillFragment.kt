/*
 * Shows an estimated current bill in a bottom sheet, built from a BillingAccount passed in the
 * fragment arguments. onViewCreated reads the account into tingUsage first, because every builder
 * below reads that field. It then fills the header totals and one of two layouts for the line
 * items, chosen by AccountManager.isNgEnabled. The NG path lists rows as DisplayItem lists without
 * dividers, adds data top-ups and shows extras including top-ups. The other path uses
 * label-to-amount maps drawn with dividers. The close icon dismisses the sheet.
 */
package com.ixderex.dashboard.bill.detail

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixderex.dashboard.R
import com.ixderex.dashboard.billing2.DisplayItem
import com.ixderex.dashboard.views.UsageViews
import com.ixderex.dashboard.model.AccountManager
import com.ixderex.dashboard.billing.BillingPeriodCharge
import com.ixderex.dashboard.model.usage.FeatureTiers
import com.ixderex.dashboard.model.usage.BillingAccount

class CurrentBillFragment : BottomSheetDialogFragment() {
    private lateinit var tingUsage: BillingAccount

    /**
     * Removes the localized data_top_up_for text from the description, trims it, passes the rest
     * to formatMDN and prefixes whole gigabytes, giving "<GB> GB (<formatted number>)".
     */
    private fun formatDataTopUpDescription(dataTopUp: BillingPeriodCharge): String =
        "${UsageViews.toWholeGigabytes(dataTopUp.quantity)} GB (${AccountManager.formatMDN(dataTopUp.description.replace(getString(R.string.data_top_up_for), "").trim())})"

    /**
     * Adds only charges greater than zero, so an account with no extras yields an empty map.
     * LinkedHashMap keeps insertion order, so rows always appear as international, roaming calls,
     * roaming messages, roaming data, then directory assistance.
     */
    private fun buildExtrasChargesMap(): LinkedHashMap<String, String> {
        val extrasMap = LinkedHashMap<String, String>()
        tingUsage.run {
            if (internationalCharges > 0) {
                extrasMap[getString(R.string.lblBillingIntlCalling)] = UsageViews.formatDollars(internationalCharges)
            }

            if (roamingCallCharges > 0) {
                extrasMap[getString(R.string.lblBillingRoamingMinutes)] = UsageViews.formatDollars(roamingCallCharges)
            }

            if (roamingMessageCharges > 0) {
                extrasMap[getString(R.string.lblBillingRoamingMessages)] = UsageViews.formatDollars(roamingMessageCharges)
            }

            if (roamingDataCharges > 0) {
                extrasMap[getString(R.string.lblBillingRoamingMegabytes)] = UsageViews.formatDollars(roamingDataCharges)
            }

            if (directoryAssistanceCharges > 0) {
                extrasMap[getString(R.string.lblBillingDirectoryAssistance)] = UsageViews.formatDollars(directoryAssistanceCharges)
            }
        }
        return extrasMap
    }

    /**
     * Returns a header row with an empty amount followed by one row per top-up, or an empty list
     * when dataTopUps is empty, so no orphan header is drawn.
     */
    private fun buildExtrasItems(): ArrayList<DisplayItem> {
        val items = ArrayList<DisplayItem>()
        tingUsage.run {
            if (dataTopUps.size > 0) {
                items.add(DisplayItem(getString(R.string.data_top_up), ""))

                for (charge in tingUsage.dataTopUps) {
                    items.add(DisplayItem(AccountManager.formatMDN(formatDataTopUpDescription(charge)), UsageViews.formatDollars(charge.amount)))
                }
            }
        }
        return items
    }

    /**
     * Always yields four rows in order: lines, megabytes, messages, minutes. Keys are the
     * formatted labels, so two equal labels would collapse into one row.
     */
    private fun buildMobileServiceMap(): LinkedHashMap<String, String> {
        val mobileServiceMap = LinkedHashMap<String, String>()
        tingUsage.run {
            // phoneLineCount is passed as a string into the num_of_devices format, paired with the
            // total line charge.
            mobileServiceMap[getString(R.string.num_of_devices, phoneLineCount.toString())] = UsageViews.formatDollars(phoneLineCharge)
            mobileServiceMap[String.format(getString(R.string.lblBillingMegabytes), formatFeatureUsage(FeatureTiers.FeatureType.FEATURE_MEGABYTES))] = UsageViews.formatDollars(
                computeFeatureCharge(
                    FeatureTiers.FeatureType.FEATURE_MEGABYTES
                )
            )

            mobileServiceMap[String.format(getString(R.string.lblBillingMessages), formatFeatureUsage(FeatureTiers.FeatureType.FEATURE_MESSAGES))] = UsageViews.formatDollars(
                computeFeatureCharge(
                    FeatureTiers.FeatureType.FEATURE_MESSAGES
                )
            )

            mobileServiceMap[String.format(getString(R.string.lblBillingMinutes), formatFeatureUsage(FeatureTiers.FeatureType.FEATURE_MINUTES))] = UsageViews.formatDollars(
                computeFeatureCharge(
                    FeatureTiers.FeatureType.FEATURE_MINUTES
                )
            )
        }

        return mobileServiceMap
    }

    /**
     * With no phoneLineCharges the list stays empty, even when flex is enabled. Otherwise it holds
     * a header with an empty amount, one row per line charge, and a megabytes row only when
     * isFlexEnabled.
     */
    private fun buildMobileServiceItems(): ArrayList<DisplayItem> {
        val items = ArrayList<DisplayItem>()
        tingUsage.run {
            if (phoneLineCharges.size > 0) {
                items.add(DisplayItem("${tingUsage.displayName} x${tingUsage.phoneLineCount} lines", ""))

                for (phoneCharge in phoneLineCharges) {
                    items.add(
                        DisplayItem(
                            AccountManager.formatMDN(phoneCharge.description),
                            UsageViews.formatDollars(phoneCharge.amount)
                        )
                    )
                }

                if (AccountManager.isFlexEnabled) {
                    items.add(
                        DisplayItem(
                            String.format(getString(R.string.lblBillingMegabytes), formatFeatureUsage(FeatureTiers.FeatureType.FEATURE_MEGABYTES)),
                            UsageViews.formatDollars(
                                computeFeatureCharge(
                                    FeatureTiers.FeatureType.FEATURE_MEGABYTES
                                )
                            )
                        )
                    )
                }
            }
        }
        return items
    }

    /**
     * The when covers each FeatureType, so unit is always set. Unlimited features return the
     * localized unlimited text with no unit. Otherwise usage gets its unit appended, e.g. 120 used
     * minutes gives "120 min".
     */
    private fun formatFeatureUsage(featureType: FeatureTiers.FeatureType): String = tingUsage.run {
        val unit = when (featureType) {
            FeatureTiers.FeatureType.FEATURE_MINUTES -> "min"
            FeatureTiers.FeatureType.FEATURE_MESSAGES -> "msg"
            FeatureTiers.FeatureType.FEATURE_MEGABYTES -> "MB"
        }

        if (isUnlimitedFor(featureType)) {
            getString(R.string.unlimited)
        } else {
            "${getFeatureUsed(featureType)} $unit"
        }
    }

    /**
     * Top-up rows go to extrasListLayout without dividers and positive extra charges to
     * extrasListLayout2 with dividers. Only the NG path calls this.
     */
    private fun populateExtras() {
        UsageViews.addAmountItems(requireContext(), requireView().findViewById(R.id.extrasListLayout), buildExtrasItems())
        UsageViews.addAmountItemsWithDividers(requireContext(), requireView().findViewById(R.id.extrasListLayout2), buildExtrasChargesMap())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run before any builder reads the lateinit field. It throws if arguments are
        // missing or do not hold a BillingAccount.
        tingUsage = requireNotNull(arguments).getSerializable("ARGS") as BillingAccount

        // The mobile service amount is feature charges plus the line charge. The label and the
        // total both show amountDue, not a sum of the rows.
        val fixedCharges = tingUsage.sumFeatureCharges() + tingUsage.phoneLineCharge
        val estimatedTotal = tingUsage.amountDue

        requireView().findViewById<TextView>(R.id.cardBillViewTitle).text = getString(R.string.title_bill_for, UsageViews.formatPlanRange(tingUsage))

        requireView().findViewById<TextView>(R.id.currentBillLabel).text = getString(R.string.estimated_bill_total, UsageViews.formatDollars(estimatedTotal))

        requireView().findViewById<TextView>(R.id.mobileServiceAmount).text = UsageViews.formatDollars(fixedCharges)

        requireView().findViewById<TextView>(R.id.totalAmount).text = UsageViews.formatDollars(estimatedTotal)

        // In the NG path the extras total adds dataTopUpTotal to grandTotal, matching the top-up
        // rows it lists. The other path shows no top-ups, so it shows grandTotal alone.
        if (AccountManager.isNgEnabled) {
            UsageViews.addAmountItems(requireContext(), requireView().findViewById(R.id.mobileServiceListLayout), buildMobileServiceItems())

            populateExtras()

            requireView().findViewById<TextView>(R.id.extrasCharges).text = UsageViews.formatDollars(tingUsage.grandTotal + tingUsage.dataTopUpTotal)
        } else {
            // The legacy path puts the extras map in extrasListLayout, the layout the NG path
            // fills with top-up rows.
            UsageViews.addAmountItemsWithDividers(requireContext(), requireView().findViewById(R.id.mobileServiceListLayout), buildMobileServiceMap())

            UsageViews.addAmountItemsWithDividers(requireContext(), requireView().findViewById(R.id.extrasListLayout), buildExtrasChargesMap())

            requireView().findViewById<TextView>(R.id.extrasCharges).text = UsageViews.formatDollars(tingUsage.grandTotal)
        }
        requireView().findViewById<ImageView>(R.id.closeIcon).setOnClickListener { dismiss() }
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return inflater.inflate(R.layout.bottom_sheet_current_bill_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * simpleName is nullable, so getTag can return null.
         */
        private val TAG = CurrentBillFragment::class.simpleName

        fun getTag(): String? {
            return TAG
        }

        /**
         * The key must match the one read in onViewCreated, and BillingAccount must survive the Bundle
         * round trip.
         */
        fun newInstance(tingUsage: BillingAccount): CurrentBillFragment {
            val myFragment = CurrentBillFragment()

            val args = bundleOf("ARGS" to tingUsage)

            myFragment.arguments = args
            return myFragment
        }
    }
}
