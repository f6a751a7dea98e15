/*
 * Shows the signed-in billing account's usage and current bill, and picks which layout sections to
 * fill from the account's plan type. onCreate gets an activity-scoped SubscriptionDetailViewModel
 * and starts its refreshes. onResume binds right away from the AccountManager session when that
 * session has a loaded plan. The observers set up in onActivityCreated rebind whenever the view
 * model delivers a new account or plan list, and a successful account is written back to the
 * session. Every bind helper reads the shared tingUsage field, and most dereference it with !!, so
 * they must only run after bindUsage has checked it.
 */
package com.ixderex.dashboard.usage

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixderex.dashboard.DashboardApplication
import com.ixderex.dashboard.R
import com.ixderex.dashboard.ResourceIds
import com.ixderex.dashboard.bill.detail.CurrentBillFragment
import com.ixderex.dashboard.billing2.BillingTab
import com.ixderex.dashboard.billing2.PlanClassifier
import com.ixderex.dashboard.billing2.Result
import com.ixderex.dashboard.model.AccountManager
import com.ixderex.dashboard.model.usage.BillingAccount
import com.ixderex.dashboard.model.usage.FeatureTiers
import com.ixderex.dashboard.redesign.activity.MyTingActivity
import com.ixderex.dashboard.usage.model.MeteredUsageItem
import com.ixderex.dashboard.usage.state.callback.ResultCallback
import com.ixderex.dashboard.usage.state.callback.ToolbarHost
import com.ixderex.dashboard.usage.viewmodel2.SubscriptionDetailViewModel
import com.ixderex.dashboard.views.UsageFormatter
import com.ixderex.dashboard.views.UsageViews
import kotlin.math.roundToInt

/**
 * The layout passed to the Fragment constructor is inflated automatically, which is why
 * requireView() works from onActivityCreated onward.
 */
class UsageFragment : Fragment(R.layout.fragment_usage) {

    /**
     * Null until onCreate; because it is obtained with the activity as owner, the same instance is
     * shared with other fragments of that activity.
     */
    private var usageViewModel: SubscriptionDetailViewModel? = null
    private var accountManager: AccountManager? = null
    /**
     * The account being displayed, set either from the session in onResume or from a successful or
     * failed tingUsage result in the observer.
     */
    private var tingUsage: BillingAccount? = null
    /**
     * Both host references are set by casting the context in onAttach and cleared in onDetach, so
     * calls made through ?. after detach do nothing.
     */
    private var navigator: ResultCallback? = null
    private var toolbarHost: ToolbarHost? = null
    /**
     * Stops the end-of-service dialog from being shown again on each resume while it is still on
     * screen; its OK button clears the flag.
     */
    private var warningShown = false

    /**
     * Fills the date range, then dispatches on planType, e.g. METERED goes to bindMeteredPlan. A
     * null planType (or null account) returns before any listener is wired and before the loading
     * overlay is hidden, so the spinner stays up. Any other plan type skips the plan sections but
     * still wires the listeners.
     */
    private fun bindUsage() {
        requireView().findViewById<TextView>(ResourceIds.dateRange).text =
            tingUsage?.let { UsageViews.formatPlanRange(it) }
        when (tingUsage?.planType) {
            PlanClassifier.PlanType.LEGACY -> bindLegacyPlan()
            PlanClassifier.PlanType.FLEX_LEGACY -> bindFlexLegacyPlan()
            PlanClassifier.PlanType.FLEX_METERED -> bindFlexMeteredPlan()
            PlanClassifier.PlanType.METERED -> bindMeteredPlan()
            null -> return
            else -> {
            }
        }

        // setOnClickListener replaces the previous listener, so rebinding on every update does not
        // stack handlers.
        requireView().findViewById<Button>(ResourceIds.viewUsageDetail).setOnClickListener {
            navigator?.onResult(BillingTab.MY_TING_SUBSCRIPTION, "");
        }
        // Pull-to-refresh only asks the view model to clear its data; the refresh spinner is
        // turned off at the end of the tingUsage observer, whatever the result status.
        requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshUsage).setOnRefreshListener {
            usageViewModel?.clearData()
        }

        requireView().findViewById<View>(ResourceIds.referralCard).setOnClickListener {
            navigator?.onResult(BillingTab.MY_TING_REFERRAL, "");
        }
        // Hidden last, so the overlay stays visible until every section above has been filled.
        setLoadingVisible(false)
    }

    /**
     * Service amount is feature charges plus the phone line charge, e.g. 20.00 + 6.00 shows 26.00;
     * extras show grandTotal alone.
     */
    private fun bindLegacyBill() {
        requireView().findViewById<TextView>(ResourceIds.currentBill).text = UsageViews.formatDollars(tingUsage!!.amountDue)
        requireView().findViewById<TextView>(ResourceIds.serviceLabel).text = getString(R.string.mobile_service)
        requireView().findViewById<TextView>(ResourceIds.serviceAmount).text = UsageViews.formatDollars(tingUsage!!.sumFeatureCharges() + tingUsage!!.phoneLineCharge)
        requireView().findViewById<TextView>(ResourceIds.extrasAmount).text = UsageViews.formatDollars(tingUsage!!.grandTotal)

        requireView().findViewById<TextView>(ResourceIds.billingCycleText).text = UsageFormatter.billEndingText(requireActivity(), tingUsage!!)

        // The lambda reads tingUsage when clicked, so the dialog is built from the latest bound
        // account, not from the one present at bind time.
        requireView().findViewById<TextView>(ResourceIds.seeCurrentBillDetail).setOnClickListener {
            val currentBillFragment = CurrentBillFragment.newInstance(tingUsage!!)
            currentBillFragment.show(requireActivity().supportFragmentManager, CurrentBillFragment.getTag())
        }
    }

    /**
     * Differs from bindLegacyBill in its service label, which shows the display name and line
     * count (e.g. "Name x3 lines"), and in its extras, which add dataTopUpTotal to grandTotal.
     */
    private fun bindMeteredBill() {
        requireView().findViewById<TextView>(ResourceIds.currentBill).text = UsageViews.formatDollars(tingUsage!!.amountDue)
        requireView().findViewById<TextView>(ResourceIds.serviceLabel).text = "${tingUsage?.displayName} x${tingUsage?.phoneLineCount} lines"
        requireView().findViewById<TextView>(ResourceIds.serviceAmount).text = UsageViews.formatDollars(tingUsage!!.sumFeatureCharges() + tingUsage!!.phoneLineCharge)
        requireView().findViewById<TextView>(ResourceIds.extrasAmount).text = UsageViews.formatDollars(tingUsage!!.grandTotal + tingUsage!!.dataTopUpTotal)
        requireView().findViewById<TextView>(ResourceIds.billingCycleText).text = UsageFormatter.billEndingText(requireActivity(), tingUsage!!)
        requireView().findViewById<TextView>(ResourceIds.seeCurrentBillDetail).setOnClickListener {
            CurrentBillFragment.newInstance(tingUsage!!).show(requireActivity().supportFragmentManager, CurrentBillFragment.getTag())
        }
    }

    /**
     * Fills the data row's usage text, charge for megabytes, and the per-unit price taken from the
     * account's tiers.
     */
    private fun bindLegacyData() {
        requireView().findViewById<TextView>(ResourceIds.dataUsed).text = UsageFormatter.formatUsageDescription(requireActivity(), FeatureTiers.FeatureType.FEATURE_MEGABYTES, tingUsage!!)
        requireView().findViewById<TextView>(ResourceIds.dataAmount).text = UsageFormatter.formatPrice(tingUsage!!.computeFeatureCharge(FeatureTiers.FeatureType.FEATURE_MEGABYTES))
        requireView().findViewById<TextView>(ResourceIds.dataBucket).text = UsageFormatter.formatPricePerUnit(FeatureTiers.FeatureType.FEATURE_MEGABYTES, tingUsage!!)
    }

    /**
     * Same usage and charge rows as the legacy data binding, but the bucket text is a fixed
     * overage rate from UsageFormatter rather than the account's own pricing.
     */
    private fun bindFlexMeteredData() {
        requireView().findViewById<TextView>(ResourceIds.dataUsed).text = UsageFormatter.formatUsageDescription(requireActivity(), FeatureTiers.FeatureType.FEATURE_MEGABYTES, tingUsage!!)
        requireView().findViewById<TextView>(ResourceIds.dataAmount).text = UsageFormatter.formatPrice(tingUsage!!.computeFeatureCharge(FeatureTiers.FeatureType.FEATURE_MEGABYTES))
        requireView().findViewById<TextView>(ResourceIds.dataBucket).text = UsageFormatter.defaultOverageRate()
    }

    /**
     * Sets the same three data rows the same way as bindLegacyData.
     */
    private fun bindFlexLegacyData() {
        requireView().findViewById<TextView>(ResourceIds.dataUsed).text = UsageFormatter.formatUsageDescription(requireActivity(), FeatureTiers.FeatureType.FEATURE_MEGABYTES, tingUsage!!)
        requireView().findViewById<TextView>(ResourceIds.dataAmount).text = UsageFormatter.formatPrice(tingUsage!!.computeFeatureCharge(FeatureTiers.FeatureType.FEATURE_MEGABYTES))
        requireView().findViewById<TextView>(ResourceIds.dataBucket).text = UsageFormatter.formatPricePerUnit(FeatureTiers.FeatureType.FEATURE_MEGABYTES, tingUsage!!)
    }

    /**
     * Uses usageViewModel!!, so it needs onCreate to have run. The line picked in the switch sheet
     * is read back from selectedPlanDetail, and the sheet's callback calls this method again to
     * redraw. When there is no selected item, only the switch button is hidden, and the bill is
     * bound either way.
     */
    private fun bindMeteredCard() {
        val meteredUsageItem = usageViewModel!!.selectedPlanDetail
        if (meteredUsageItem != null) {
            requireView().findViewById<TextView>(ResourceIds.usageNickname).text = meteredUsageItem.nickName
            requireView().findViewById<TextView>(ResourceIds.usagePhone).text = meteredUsageItem.phoneNumber
            requireView().findViewById<TextView>(ResourceIds.myTingDataUsage).text = meteredUsageItem.gigabytesUsed
            requireView().findViewById<TextView>(ResourceIds.myTingDataMax).text = getString(R.string.my_ting_metered_data_max, meteredUsageItem.totalBucketSize)
            // A NaN percent, such as one coming from a 0/0 usage ratio, becomes 0; otherwise the
            // value is rounded, e.g. 72.6 becomes 73.
            val percentage = if (meteredUsageItem.percent.isNaN()) 0 else meteredUsageItem.percent.roundToInt()
            requireView().findViewById<ProgressBar>(ResourceIds.dataUsageProgressBar).progress = percentage
            requireView().findViewById<Button>(ResourceIds.switchLine).visibility = if (meteredUsageItem.canSwitchLines) View.VISIBLE else View.GONE
            requireView().findViewById<Button>(ResourceIds.switchLine).setOnClickListener {
                val dialog = UsageSubscriptionSheet { bindMeteredCard() }
                dialog.show(requireActivity().supportFragmentManager, UsageSubscriptionSheet.TAG)
            }
        } else {
            requireView().findViewById<Button>(ResourceIds.switchLine).visibility = View.GONE
        }
        bindMeteredBill()
    }

    /**
     * Shows the non-metered section with messages and minutes hidden, fills only the data row, and
     * uses the legacy bill.
     */
    private fun bindFlexLegacyPlan() {
        requireView().findViewById<LinearLayout>(ResourceIds.nonMeteredLayout).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(ResourceIds.messageAndMinuteLayout).visibility = View.GONE
        bindFlexLegacyData()
        bindLegacyBill()
    }

    /**
     * Same visible sections as the flex legacy plan, but fills data with the fixed overage rate
     * and uses the metered bill format.
     */
    private fun bindFlexMeteredPlan() {
        requireView().findViewById<LinearLayout>(ResourceIds.nonMeteredLayout).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(ResourceIds.messageAndMinuteLayout).visibility = View.GONE
        bindFlexMeteredData()
        bindMeteredBill()
    }

    /**
     * Only legacy plans fill the message and minute rows. This method does not change the
     * visibility of messageAndMinuteLayout, so it stays as the layout or an earlier bind left it.
     */
    private fun bindLegacyPlan() {
        requireView().findViewById<LinearLayout>(ResourceIds.nonMeteredLayout).visibility = View.VISIBLE
        bindLegacyData()
        bindMessageUsage()
        bindMinuteUsage()
        bindLegacyBill()
    }

    /**
     * Fills the messages row with usage text, charge and per-unit price, all computed from
     * tingUsage for FEATURE_MESSAGES.
     */
    private fun bindMessageUsage() {
        requireView().findViewById<TextView>(ResourceIds.msgUsed).text = UsageFormatter.formatUsageDescription(
            requireActivity(), FeatureTiers.FeatureType.FEATURE_MESSAGES, tingUsage!!)
        requireView().findViewById<TextView>(ResourceIds.msgAmount).text = UsageFormatter.formatPrice(
            tingUsage!!.computeFeatureCharge(FeatureTiers.FeatureType.FEATURE_MESSAGES))
        requireView().findViewById<TextView>(ResourceIds.msgBucket).text = UsageFormatter.formatPricePerUnit(
            FeatureTiers.FeatureType.FEATURE_MESSAGES, tingUsage!!)
    }

    /**
     * Fills the minutes row the same way as the messages row, using FEATURE_MINUTES.
     */
    private fun bindMinuteUsage() {
        requireView().findViewById<TextView>(ResourceIds.minUsed).text = UsageFormatter.formatUsageDescription(
            requireActivity(), FeatureTiers.FeatureType.FEATURE_MINUTES, tingUsage!!)
        requireView().findViewById<TextView>(ResourceIds.minAmount).text = UsageFormatter.formatPrice(
            tingUsage!!.computeFeatureCharge(FeatureTiers.FeatureType.FEATURE_MINUTES))
        requireView().findViewById<TextView>(ResourceIds.minBucket).text = UsageFormatter.formatPricePerUnit(
            FeatureTiers.FeatureType.FEATURE_MINUTES, tingUsage!!)
    }

    /**
     * bindMeteredCard already ends by binding the metered bill, so the bill fields are written
     * twice here with the same values.
     */
    private fun bindMeteredPlan() {
        requireView().findViewById<LinearLayout>(ResourceIds.meteredLayout).visibility = View.VISIBLE
        bindMeteredCard()
        bindMeteredBill()
    }

    // Falls back to an empty item so the switch button is hidden when no plan is selected
    private fun bindSwitchLineButton() {
        val meteredUsageItem = usageViewModel?.selectedPlanDetail ?: MeteredUsageItem()
        requireView().findViewById<Button>(ResourceIds.switchLine).visibility = if (meteredUsageItem.canSwitchLines) View.VISIBLE else View.GONE
        // Uses the same sheet and callback as bindMeteredCard, so the button behaves the same
        // whichever method wired it last.
        requireView().findViewById<Button>(ResourceIds.switchLine).setOnClickListener {
            val dialog = UsageSubscriptionSheet { bindMeteredCard() }
            dialog.show(requireActivity().supportFragmentManager, UsageSubscriptionSheet.TAG)
        }
    }

    /**
     * Public so callers outside the fragment can toggle the full-screen llProgress overlay; it
     * needs the view to exist.
     */
    fun setLoadingVisible(visible: Boolean) {
        if (visible) {
            requireView().findViewById<LinearLayout>(ResourceIds.llProgress).visibility = View.VISIBLE
        } else if (!visible) {
            requireView().findViewById<LinearLayout>(ResourceIds.llProgress).visibility = View.GONE
        }
    }

    /**
     * Overlay shown while the plan list for line switching loads, separate from the main loading
     * overlay.
     */
    fun setSwitchProgressVisible(visible: Boolean) {
        if (visible) {
            requireView().findViewById<RelativeLayout>(ResourceIds.switchProgressBarLayout).visibility = View.VISIBLE
        } else if (!visible) {
            requireView().findViewById<RelativeLayout>(ResourceIds.switchProgressBarLayout).visibility = View.GONE
        }
    }

    /**
     * Reads the cached session on every resume. Only a session whose planLoaded is true is bound;
     * otherwise the loading overlay stays until the tingUsage observer delivers an account.
     */
    override fun onResume() {
        super.onResume()
        requireActivity().title = getString(R.string.usage_title)
        tingUsage = accountManager?.getSession()
        if (tingUsage != null && tingUsage?.planLoaded == true) {
            bindUsage()
        } else {
            setLoadingVisible(true)
        }
        // End-of-service notice; confirming it lets it appear again on the next resume
        if (DashboardApplication.isPastFebruary17() && !DashboardApplication.isShutdownNoticeDismissed() && !warningShown) {
            // setCancelable(false) means back presses and outside taps cannot dismiss it, so only
            // the OK button closes it.
            val alertDialog = AlertDialog.Builder(requireContext())
                .setMessage("App will not be available after February 28. Please use website.")
                .setPositiveButton(getString(R.string.btnOk)) { _, _ ->
                    warningShown = false
                }
                .setCancelable(false)
                .create()
            alertDialog.show()
            // Set after show(), so a second resume while the dialog is open skips creating another
            // one.
            warningShown = true
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view is the lifecycle owner, so updates stop when the view is destroyed and a
        // recreated view does not add a second set of observers.
        usageViewModel?.tingUsage?.observe(viewLifecycleOwner, Observer<Result<BillingAccount>> { result ->
            when (result.status) {
                // LOADING only shows the overlay; the swipe spinner is still cleared below.
                Result.ResultStatus.LOADING -> {
                    setLoadingVisible(true)
                }
                // A null payload is ignored. Data is saved to the session before the planLoaded
                // check, so a later onResume can bind from cache. Only a loaded plan triggers
                // reloadUsage and a rebind; otherwise the loading overlay is left as it was.
                Result.ResultStatus.SUCCESS -> {
                    result.data?.let { data ->
                        tingUsage = data
                        accountManager?.setSession(data)
                        if (tingUsage != null && tingUsage!!.planLoaded) {
                            usageViewModel?.reloadUsage()
                            bindUsage()
                        }
                    }
                }
                // On failure a cached session is shown instead, and the error goes to the host
                // only when no session exists. That path casts the host to MyTingActivity, which
                // throws ClassCastException for any other activity.
                Result.ResultStatus.ERROR -> {
                    if (accountManager?.getSession() != null) {
                        tingUsage = accountManager?.getSession()
                        bindUsage()
                    } else {
                        setLoadingVisible(false)
                        (requireActivity() as MyTingActivity).showError(result.message)
                    }
                }
            }
            // Runs after every status, so the pull-to-refresh spinner is cleared even while a new
            // load is in progress.
            requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshUsage).isRefreshing = false
        })

        // Only a true value triggers buildPlanList; false is ignored.
        usageViewModel?.canRefresh?.observe(viewLifecycleOwner, Observer {
            if (it) {
                usageViewModel?.buildPlanList()
            }
        })

        // The switch progress overlay tracks the plan list load. On SUCCESS, only METERED accounts
        // rebind the switch button and card and hide that overlay.
        usageViewModel?.plans?.observe(viewLifecycleOwner, Observer { result ->
            when (result.status) {
                Result.ResultStatus.LOADING -> {
                    setSwitchProgressVisible(true)
                }
                Result.ResultStatus.SUCCESS -> {
                    if (tingUsage?.planType == PlanClassifier.PlanType.METERED) {
                        bindSwitchLineButton()
                        bindMeteredCard()
                        setSwitchProgressVisible(false)
                    }
                }
                Result.ResultStatus.ERROR -> {
                    setSwitchProgressVisible(false)
                }
            }
        })

        // A switch-line sheet that the framework recreated with the activity gets its callback back.
        (requireActivity().supportFragmentManager.findFragmentByTag(UsageSubscriptionSheet.TAG) as UsageSubscriptionSheet?)
            ?.setOnItemClicked { bindMeteredCard() }

        // The fragment's own toolbar is handed to the host, the host's refreshing state is turned
        // off, and drawer item 0 is selected on the MyTingActivity host.
        toolbarHost?.setToolbar(requireView().findViewById<Toolbar>(ResourceIds.actionbar_toolbar))
        toolbarHost?.setRefreshing(false)
        (requireActivity() as MyTingActivity).selectDrawerItem(0)
    }

    /**
     * Both casts throw ClassCastException when the host activity does not implement ResultCallback
     * and ToolbarHost.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        navigator = context as ResultCallback
        toolbarHost = context as ToolbarHost
    }

    /**
     * The view model is resolved with the activity as owner through the AndroidViewModelFactory.
     * The body is skipped if no activity is attached, though requireActivity inside it would throw
     * in that case anyway. refresh and refreshSummary run on every creation, including re-creation
     * after a configuration change.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let { activity ->
            val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
            usageViewModel = ViewModelProvider(activity, factory).get(SubscriptionDetailViewModel::class.java)
        }
        accountManager = AccountManager.getInstance()

        usageViewModel?.refresh()
        usageViewModel?.refreshSummary()
    }

    /**
     * Gives the host null in place of the toolbar that was handed over in onActivityCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        toolbarHost?.setToolbar(null)
    }

    /**
     * Drops the host references set in onAttach, so later navigator and toolbarHost calls become
     * no-ops.
     */
    override fun onDetach() {
        super.onDetach()
        navigator = null
        toolbarHost = null
    }
}
