/*
 * Shows the account's bill history in a list fragment and opens a bottom-sheet detail when an
 * entry is tapped. On each resume it registers a receiver for the history-ready broadcast. It then
 * either reads the history from the bound update service, or starts a history request and binds
 * the service when none is bound. The receiver and showHistory share the history field: the
 * receiver refreshes it from the service and pushes its entries into the list fragment. On error
 * the receiver shows a retry alert, or opens the splash screen for re-authorization on an
 * unauthorized reply. The receiver is unregistered in onPause, so it listens only while the screen
 * is in the foreground.
 */
package com.ixderex.dashboard.redesign.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixderex.dashboard.R
import com.ixderex.dashboard.SplashActivity
import com.ixderex.dashboard.TingBaseActivity
import com.ixderex.dashboard.bill.detail.MonthlyBillFragment
import com.ixderex.dashboard.bill.detail.PaymentDetailFragment
import com.ixderex.dashboard.bill.detail.PurchaseDetailFragment
import com.ixderex.dashboard.bill.detail.RefundDetailFragment
import com.ixderex.dashboard.bill.detail.TransactionDetailFragment
import com.ixderex.dashboard.fragment.BaseBottomSheetFragment
import com.ixderex.dashboard.fragment.BillingListFragment as BillHistoryListFragment
import com.ixderex.dashboard.model.AccountManager as TingContext
import com.ixderex.dashboard.billing.BillEntry
import com.ixderex.dashboard.billing.BillHistory
import com.ixderex.dashboard.billing.BillingPeriod
import com.ixderex.dashboard.billing.InvoiceTransaction
import com.ixderex.dashboard.billing.PurchaseOrder
import com.ixderex.dashboard.billing.Refund
import com.ixderex.dashboard.payment.transaction.PaymentTransaction
import java.net.HttpURLConnection
import com.ixderex.dashboard.fragment.FragmentListeners.BillingListListener

class BillingHistoryActivity : TingBaseActivity(), BillingListListener {
    private lateinit var billHistoryListFragment: BillHistoryListFragment
    /**
     * Stays null until the service hands over a history; showHistory does nothing while it is
     * null.
     */
    private var history: BillHistory? = null

    // Picks the detail sheet that matches the kind of bill entry
    private fun createDetailSheet(entry: BillEntry): BottomSheetDialogFragment? {
        var fragment: BaseBottomSheetFragment? = null

        // Branches are tested in order, so an entry that matches more than one type gets the first
        // matching sheet. There is no else branch: an entry of any other type leaves fragment
        // null, and onBillingItemSelected then shows nothing.
        when (entry) {
            is BillingPeriod -> fragment = MonthlyBillFragment().apply {
                setBillingPeriod(entry)
            }

            is PurchaseOrder -> fragment = PurchaseDetailFragment().apply {
                setTransaction(entry)
            }
            is Refund -> fragment = RefundDetailFragment().apply {
                setTransaction(entry)
            }
            is PaymentTransaction -> fragment = PaymentDetailFragment().apply {
                setTransaction(entry)
            }
            is InvoiceTransaction -> fragment = TransactionDetailFragment().apply {
                setTransaction(entry)
            }
        }

        return fragment
    }

    override fun onPause() {
        super.onPause()
        // Undoes the registration made in onResume; since every resume registers again, every
        // pause must release it.
        unregisterReceiver(receiver)
    }

    override fun onResume() {
        super.onResume()
        trackScreen(getString(R.string.gcm_billing_history))

        // The receiver is registered before onRefreshRequested() starts the request, so a quick
        // reply is not missed.
        val filter = IntentFilter("com.ixderex.dashboard.BILL_HISTORY_READY")
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        val accountManager = TingContext.getInstance()
        val service = accountManager.getUpdateService()

        // Without a bound service, request the history and bind the service
        if (service == null) {
            // Uses billHistoryListFragment, a lateinit field that onCreate sets only when the
            // container view exists; reading it unset throws.
            onRefreshRequested()
            setUnbindOnPause(TingContext.getInstance().bindUpdateService(this))
        } else {
            history = service.getBillHistory()
        }
        // Runs in both branches. On a first load with no service, history is still null, so this
        // returns at once and the list waits for the broadcast.
        showHistory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActionBar(R.layout.billing_history_detail)
        setActionBarTitleRes(R.string.navigation_title_bill_history)
        setNavigationUp(true)

        if (findViewById<View>(R.id.billing_history_fragment_container) != null) {
            // After recreation the fragment manager restores the list fragment, so adding another
            // would stack a duplicate. The restored one is taken from the container instead.
            if (savedInstanceState != null) {
                billHistoryListFragment = supportFragmentManager
                    .findFragmentById(R.id.billing_history_fragment_container) as BillHistoryListFragment
                // Returning here skips creating and adding a second list fragment.
                return
            }
            billHistoryListFragment = BillHistoryListFragment()
            addFragment(
                billHistoryListFragment,
                R.id.billing_history_fragment_container
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.options_menu_billing, menu)
        // The shared billing menu is inflated, and its refresh item is dropped for this screen.
        menu.removeItem(R.id.menu_refresh)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The drawer toggle gets the first chance to consume the item, such as the home button.
        return if (drawerToggle.onOptionsItemSelected(item)) true else super.onOptionsItemSelected(item)
    }

    override fun onRefreshRequested() {
        // Marks the list as refreshing before the request starts; the request bundle carries no
        // extras.
        billHistoryListFragment.setRefreshing(true)
        val bundle = Bundle()
        startRefreshService("com.ixderex.dashboard.GET_BILL_HISTORY", bundle)
    }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val accountManager =
                TingContext.getInstance()
            val service = accountManager.getUpdateService()
            // The error path is taken when the broadcast carries an "error" extra, or when no
            // service is bound at arrival even without that extra.
            if (intent.hasExtra("error") || service == null) {
                // Defaults to 0 when no code is sent, so a missing code always falls through to
                // the generic alert branch.
                val statusCode = intent.getIntExtra("errorCode", 0)

                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // An unauthorized reply restarts at the splash screen with reAuthorize set;
                    // the progress view is left as it is.
                    val splashIntent = Intent(activity, SplashActivity::class.java)
                    splashIntent.putExtra("reAuthorize", true)
                    startActivity(splashIntent)
                } else {
                    var error: String? = intent.getStringExtra("error")
                    // A missing or empty message is replaced by the generic service error text.
                    if (error == null || error.isEmpty()) {
                        error = context.getString(R.string.error_service)
                    }
                    showError(error)
                    setViewVisible(false, R.id.llBillingHistoryProgress)
                }
            } else {
                // The data is read from the service, not from the intent; the broadcast only
                // signals that it is ready.
                history = service.getBillHistory()
                // A null history is not shown, so the current list stays on screen; the progress
                // view is hidden either way.
                if (history != null) showHistory()
                setViewVisible(
                    false,
                    R.id.llBillingHistoryProgress
                )
            }
        }
    }

    fun showError(error: String) {
        val retryCallback =
            Handler.Callback {
                val bundle = Bundle()
                startRefreshService("com.ixderex.dashboard.GET_BILL_HISTORY", bundle)
                true
            }
        showAlert(activity, getString(R.string.warning), error, retryCallback, true)
    }

    fun showHistory() {
        if (history == null) return

        val frag = supportFragmentManager
        val fragment = frag.findFragmentById(R.id.billing_history_fragment_container)

        // The fragment is looked up in the container each time, so after recreation the restored
        // instance is used. The cast throws if the container is empty or holds another type.
        billHistoryListFragment = fragment as BillHistoryListFragment
        val entries = history!!.getEntries()
        billHistoryListFragment.setBillingItems(entries)
        setViewVisible(false, R.id.llBillingHistoryProgress)
    }

    override fun onBillingItemSelected(position: Int, item: BillEntry) {
        val sheet = createDetailSheet(item)
        // The safe call skips a null sheet; the sheet's own tag is used as the transaction tag.
        sheet?.show(supportFragmentManager, sheet.tag)
    }
}
