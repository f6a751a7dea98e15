/*
 * Shows the current billing cycle and a billing history list, fed by a UsageViewModel that is
 * shared through the hosting activity. onCreate gets the view model and starts its loads, and
 * onAttach keeps the host activity as a ResultCallback and a ToolbarHost. onViewCreated observes
 * two streams: the summary fills the history list, and the usage stores a BillingAccount in
 * tingUsage and binds the summary views. bindViews and the breakdown helpers read tingUsage, so
 * they may only run after an observed SUCCESS has set it. Clicking a history entry opens a bottom
 * sheet chosen by the entry's type.
 */
package com.ixderex.dashboard.billing3

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixderex.dashboard.R
import com.ixderex.dashboard.ResourceIds
import com.ixderex.dashboard.model.AccountManager
import com.ixderex.dashboard.billing.BillEntry
import com.ixderex.dashboard.billing.BillHistory
import com.ixderex.dashboard.billing.BillingPeriod
import com.ixderex.dashboard.billing.InvoiceTransaction
import com.ixderex.dashboard.billing.PurchaseOrder
import com.ixderex.dashboard.billing.Refund
import com.ixderex.dashboard.payment.transaction.PaymentTransaction
import com.ixderex.dashboard.model.usage.BillingAccount
import com.ixderex.dashboard.redesign.activity.MyTingActivity
import com.ixderex.dashboard.billing2.BillingTab
import com.ixderex.dashboard.billing2.Result
import com.ixderex.dashboard.billing.history.model.BillingHistoryItem
import com.ixderex.dashboard.bill.detail.CurrentBillFragment
import com.ixderex.dashboard.bill.detail.MonthlyBillFragment
import com.ixderex.dashboard.bill.detail.PaymentDetailFragment
import com.ixderex.dashboard.bill.detail.PurchaseDetailFragment
import com.ixderex.dashboard.bill.detail.RefundDetailFragment
import com.ixderex.dashboard.bill.detail.TransactionDetailFragment
import com.ixderex.dashboard.billing.history.adapter.BillingHistoryAdapter
import com.ixderex.dashboard.usage.viewmodel.UsageViewModel
import com.ixderex.dashboard.usage.state.callback.ResultCallback
import com.ixderex.dashboard.usage.state.callback.ToolbarHost
import com.ixderex.dashboard.views.UsageViews

class BillingFragment : Fragment(R.layout.redesign_fragment_billing) {

    /**
     * Set only by a SUCCESS result with non-null data. Reading it before then throws
     * UninitializedPropertyAccessException, so every reader is reached through bindViews.
     */
    private lateinit var tingUsage: BillingAccount

    /**
     * Scoped to the activity, so other fragments of the same activity that ask for UsageViewModel
     * get this same instance. It stays null when the fragment has no activity during onCreate.
     */
    private var viewModel: UsageViewModel? = null
    /**
     * Both this field and toolbarHost hold the host context, set in onAttach and cleared in
     * onDetach. Calls through them become no-ops while detached.
     */
    private var navigator: ResultCallback? = null
    private var toolbarHost: ToolbarHost? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Replaced by a new adapter on every history SUCCESS that has entries.
     */
    private var historyAdapter: BillingHistoryAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is the view model owner, which is why the view model outlives this
        // fragment's view.
        activity?.let { owner ->
            val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
            viewModel = ViewModelProvider(owner, factory).get(UsageViewModel::class.java)
        }
        // Both loads are skipped when no view model was obtained.
        viewModel?.refreshUsage()
        viewModel?.loadUsage(0)
    }




    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity does not implement ResultCallback. The
        // next line throws the same way for ToolbarHost.
        navigator = context as ResultCallback
        toolbarHost = context as ToolbarHost
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hands the toolbar from this layout to the host and clears any refresh indicator that the
        // host is showing.
        toolbarHost?.setToolbar(requireView().findViewById<Toolbar>(ResourceIds.actionbar_toolbar_billing))
        toolbarHost?.setRefreshing(false)

        (requireActivity() as MyTingActivity).selectDrawerItem(2)


        (viewModel?.getSummary())?.observe(viewLifecycleOwner, object : Observer<Result<BillHistory>> {
            // The status only drives the history progress view. On SUCCESS, the rows come from
            // getSubscriptions() rather than from historyResource.data.
            override fun onChanged(historyResource: Result<BillHistory>) {
                when (historyResource.status) {
                    Result.ResultStatus.LOADING -> {
                        setHistoryLoadingState(true)
                    }
                    Result.ResultStatus.ERROR -> {
                        setHistoryLoadingState(false)
                        (requireActivity() as MyTingActivity).showError(historyResource.message)
                    }
                    Result.ResultStatus.SUCCESS -> {
                        // A subscriptions LiveData with no value yet gives null here, which the
                        // check below treats like an empty list.
                        val historyEntries = (viewModel?.getSubscriptions())?.value?.toMutableList()
                        if (!historyEntries.isNullOrEmpty()) {

                            // Setting a fresh adapter replaces the empty one from
                            // setupHistoryList. Clicks on its rows open the detail sheets.
                            historyAdapter = BillingHistoryAdapter(historyEntries, 3) {
                                 showDetailSheet(it)
                            }
                            requireView().findViewById<RecyclerView>(ResourceIds.billingHistoryRecyclerView).adapter = historyAdapter

                            setHistoryLoadingState(false)


                        } else {

                            // With no entries, the whole history frame is hidden, not just the
                            // progress view.
                            requireView().findViewById<FrameLayout>(ResourceIds.billingHistoryListLayout).visibility = View.GONE
                            setHistoryLoadingState(false)
                        }
                    }
                    else ->{}
                }
            } // end of on changed
        })

        (viewModel?.getTingUsage())?.observe(viewLifecycleOwner, object : Observer<Result<BillingAccount>> {
            // LOADING and ERROR toggle the current-bill progress view. ERROR also passes the
            // message to the activity's error display.
            override fun onChanged(resource: Result<BillingAccount>) {
                when (resource.status) {
                    Result.ResultStatus.LOADING -> {
                        setCurrentBillLoadingState(true)
                    }
                    Result.ResultStatus.ERROR -> {
                        setCurrentBillLoadingState(false)
                        (requireActivity() as MyTingActivity).showError(resource.message)
                    }
                    Result.ResultStatus.SUCCESS -> {
                        // A SUCCESS that has null data changes nothing.
                        resource.data?.let {
                            tingUsage = it
                            // A SUCCESS value is always stored in tingUsage, but the views are
                            // bound only once planLoaded is true. Earlier partial values leave
                            // the screen unchanged.
                            if (tingUsage.planLoaded) {
                                bindViews()

                            }
                        }
                    }
                    else -> {
                        // no-op
                    }
                }
                // Runs after every status, LOADING included, so each emission stops the
                // swipe-refresh spinner.
                view.findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshBilling).isRefreshing = false
            } // end on Changed
        })
        // LiveData delivers values only once the view lifecycle is started, so this setup runs
        // before either observer can fire.
        setupHistoryList()
    }


    /**
     * Runs again on each loaded SUCCESS. It rewrites the texts and replaces the click and refresh
     * listeners, so a second run adds no duplicate listeners.
     */
    private fun  bindViews(){
        requireActivity().setTitle(getString(R.string.navigation_title_billing))
        // The account flag picks the breakdown layout. Both variants write the same four views.
        if (AccountManager.isNgEnabled()) showBreakdownWithLines() else showMobileBreakdown()
        requireView().findViewById<android.widget.TextView>(ResourceIds.dateRange).text = UsageViews.formatPlanRange(tingUsage)
        requireView().findViewById<android.widget.TextView>(ResourceIds.billingCycleText).text = getBillingCycleText(tingUsage)

        requireView().findViewById<android.widget.TextView>(ResourceIds.seeCurrentBillDetail).setOnClickListener {
            // tingUsage is read when the click happens, so the sheet shows the most recently
            // stored account.
            CurrentBillFragment.newInstance(tingUsage).show(requireActivity().supportFragmentManager, CurrentBillFragment.getTag())
        }

        requireView().findViewById<Button>(ResourceIds.viewBillHistory).setOnClickListener {
            // Asks the host to switch to the billing tab, with an empty string as the second
            // argument.
            navigator?.onResult(BillingTab.BILLING, "")
        }

        // The swipe listener exists only after the first bind. A swipe calls release and then
        // getSummary, in that order.
        requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshBilling).setOnRefreshListener{
            viewModel?.release()
            viewModel?.getSummary()

        }
    }





    /**
     * Drops the host references taken in onAttach.
     */
    override fun onDetach() {
        super.onDetach()
        navigator = null
        toolbarHost = null
    }

    /**
     * Gets the billing cycle display text.
     */
    private fun getBillingCycleText(usage: BillingAccount): String {
        // Worked example: 1 gives the tomorrow text and 0 the today text. 5 takes the else branch,
        // which picks the plural form for 5 and formats it into the billEnding string. Negative
        // values also take the else branch.
        val daysUntilEnd = usage.daysUntilEnd

        return when (daysUntilEnd) {
            1 -> getString(R.string.billEndingTomorrow)
            0 -> getString(R.string.billEndingToday)
            else -> {
                val formatter = getString(R.string.billEnding)
                val daysText = resources.getQuantityString(R.plurals.numDays, daysUntilEnd, daysUntilEnd)
                String.format(formatter, daysText)
            }
        }
    }

    /**
     * Adapter item click: show the right detail sheet.
     */
    private fun showDetailSheet(entry: BillEntry) {
        // createDetailSheet maps each entry type to its detail sheet and returns null for any
        // other type, so those clicks show nothing. Each sheet is shown with an empty tag.
        val sheet = createDetailSheet(entry)
        sheet?.show(requireActivity().supportFragmentManager, "")
    }

    /**
     * Returns a BottomSheetDialogFragment for the clicked item.
     */
    private fun createDetailSheet(entry: BillEntry): BottomSheetDialogFragment? = when (entry) {
        is BillingPeriod -> MonthlyBillFragment().apply { setBillingPeriod(entry) }
        is PurchaseOrder -> PurchaseDetailFragment().apply { setTransaction(entry) }
        is Refund -> RefundDetailFragment().apply { setTransaction(entry) }
        is PaymentTransaction -> PaymentDetailFragment().apply { setTransaction(entry) }
        is InvoiceTransaction -> TransactionDetailFragment().apply { setTransaction(entry) }
        else -> null
    }

    /**
     * Creates the layout manager and divider once per view. The adapter starts empty so the list
     * has an adapter before the summary arrives.
     */
    private fun setupHistoryList() {
        layoutManager = LinearLayoutManager(activity)
        val recyclerView = requireView().findViewById<RecyclerView>(ResourceIds.billingHistoryRecyclerView)
        recyclerView.layoutManager = layoutManager
        val emptyItems = mutableListOf<BillingHistoryItem>()
        // The second argument is 0 here, because the list is empty when it is read.
        historyAdapter = BillingHistoryAdapter(emptyItems, emptyItems.size) {
            showDetailSheet(it)
        }
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                recyclerView.getContext(),
                DividerItemDecoration.VERTICAL
            )
        )
        recyclerView.adapter = historyAdapter
    }

    /**
     * Service amount is the feature charges plus the line charge, for example 10.00 + 15.00 shown
     * as 25.00. The extras amount is grandTotal alone.
     */
    private fun showMobileBreakdown() {
        requireView().findViewById<android.widget.TextView>(ResourceIds.currentBill).text = UsageViews.formatDollars(tingUsage.amountDue)
        requireView().findViewById<android.widget.TextView>(ResourceIds.serviceLabel).text = getString(R.string.mobile_service)
        requireView().findViewById<android.widget.TextView>(ResourceIds.serviceAmount).text =
            UsageViews.formatDollars(tingUsage.sumFeatureCharges() + tingUsage.phoneLineCharge)
        requireView().findViewById<android.widget.TextView>(ResourceIds.extrasAmount).text = UsageViews.formatDollars(tingUsage.grandTotal)
    }

    /**
     * The label is built in code from the display name and line count, for example "Name x3
     * lines", and is not read from string resources.
     */
    private fun showBreakdownWithLines() {
        requireView().findViewById<android.widget.TextView>(ResourceIds.currentBill).text = UsageViews.formatDollars(tingUsage.amountDue)
        requireView().findViewById<android.widget.TextView>(ResourceIds.serviceLabel).text = "${tingUsage.displayName} x${tingUsage.phoneLineCount} lines"
        requireView().findViewById<android.widget.TextView>(ResourceIds.serviceAmount).text =
            UsageViews.formatDollars(tingUsage.sumFeatureCharges() + tingUsage.phoneLineCharge)
        // Unlike the mobile breakdown, extras here add the data top-up total, for example 4.00 +
        // 6.00 shown as 10.00.
        requireView().findViewById<android.widget.TextView>(ResourceIds.extrasAmount).text =
            UsageViews.formatDollars(tingUsage.grandTotal + tingUsage.dataTopUpTotal)
    }


    /**
     * Shows the current-bill progress view while loading and removes it from layout otherwise.
     * setHistoryLoadingState does the same for the history progress view.
     */
    private fun setCurrentBillLoadingState(loading: Boolean) {
        if (loading) {
            requireView().findViewById<android.widget.LinearLayout>(ResourceIds.billingCurrentBillProgressBar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<android.widget.LinearLayout>(ResourceIds.billingCurrentBillProgressBar).visibility = View.GONE
        }
    }

    private fun setHistoryLoadingState(loading: Boolean) {
        if (loading) {
            requireView().findViewById<android.widget.LinearLayout>(ResourceIds.billingHistoryProgressBar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<android.widget.LinearLayout>(ResourceIds.billingHistoryProgressBar).visibility = View.GONE
        }
    }

}
