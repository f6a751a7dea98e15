/*
 * Hosts usage, billing and referral screens in one fragment container. The first screen is picked
 * from the ENTRY_POINT extra, and later screens are swapped in when child fragments report through
 * onResult. It also serves as ToolbarHost for those fragments, setting up the toolbar each one
 * hands over. On creation it requests contacts permission, sets up the drawer, keeps the soft
 * keyboard hidden and offers the marketing consent dialog. The alert from showError retries the
 * usage request.
 */
package com.ixderex.dashboard.redesign.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ixderex.dashboard.BillingActivity
import com.ixderex.dashboard.R
import com.ixderex.dashboard.TingBaseActivity
import com.ixderex.dashboard.billing2.BillingTab
import com.ixderex.dashboard.billing3.BillingFragment
import com.ixderex.dashboard.billing3.BillingHistoryFragment
import com.ixderex.dashboard.credits.adapter.mapping.ReferralFragment
import com.ixderex.dashboard.credits.adapter.mapping.ReferralTransactionFragment
import com.ixderex.dashboard.usage.model.UsageSubscriptionRowItem
import com.ixderex.dashboard.usage.state.callback.ResultCallback
import com.ixderex.dashboard.usage.state.callback.ToolbarHost
import com.ixderex.dashboard.usage.UsageDetailsFragment
import com.ixderex.dashboard.usage.UsageFragment
import com.ixderex.dashboard.usage.UsageSubscriptionFragment
import com.ixderex.dashboard.model.AccountManager as TingContext
import com.ixderex.dashboard.ui.ErrorDialog

class MyTingActivity : TingBaseActivity(), ResultCallback, ToolbarHost {

    /**
     * Each constant builds its own first fragment, so adding an entry screen means adding a
     * constant that overrides createFragment.
     */
    enum class EntryPoint {

        USAGE {
            override fun createFragment(): Fragment = UsageFragment()
        },
        BILLING {
            override fun createFragment(): Fragment = BillingFragment()
        },

        RAF {
            override fun createFragment(): Fragment = ReferralFragment()
        };

        abstract fun createFragment(): Fragment
    }

    /**
     * Remains USAGE when the intent carries no ENTRY_POINT extra.
     */
    private var entryPoint = EntryPoint.USAGE

    // Asks once for marketing consent; either answer stores the cookie
    private fun showMarketingDialog() {
        val accountManager = TingContext.getInstance()
        // The cookie records that the question was answered, whatever the answer, so a stored
        // cookie suppresses the dialog for good.
        if (accountManager.hasMarketingCookie()) return

        val optInCallback = Handler.Callback {
            // Without a bound service nothing is stored, so the question is asked again.
            val accountService = accountManager.getUpdateService() ?: return@Callback true
            // On opt-in, the status is sent through the service first; then the cookie is set and
            // the preferences are persisted.
            accountService.startMarketingStatusSave(true)
            accountManager.setMarketingCookie(true)
            accountManager.savePreferences(activity)
            true
        }

        val declineCallback = Handler.Callback {
            // Declining stores only the cookie; no marketing status is sent to the service.
            accountManager.setMarketingCookie(true)
            accountManager.savePreferences(activity)
            true
        }

        val dialog = ErrorDialog().apply {
            setTitle(getString(R.string.notice))
            setMessage(getString(R.string.dialog_marketing_optin))
            setNegativeEnabled(true)
            // "Yes" takes the dialog's retry button and "No thanks" its quit button.
            setRetryButton(getString(R.string.btnYes), optInCallback)
            setQuitButton(getString(R.string.btnNoThanks), declineCallback)
        }

        showDialog(activity, dialog)
    }

    fun showError(error: String) {
        val retryCallback = Handler.Callback {
            val bundle = Bundle()
            // Retry restarts the usage request with an empty bundle.
            startRefreshService("com.ixderex.dashboard.GET_USAGE", bundle)
            true
        }

        showAlert(activity, getString(R.string.warning), error, retryCallback, true)
    }


    override fun onResult(screenType: BillingTab, result: Any) {
        // Only the USAGE_SUBSCRIPTIONS branch reads result, and there it must be a
        // UsageSubscriptionRowItem or the cast throws. Tabs without a branch are ignored.
        when (screenType) {
            BillingTab.MY_TING_SUBSCRIPTION -> {
                replaceFragment(UsageSubscriptionFragment.FACTORY.newInstance(), R.id.fragment_container)
            }
            BillingTab.REFERRAL -> {
                replaceFragment(ReferralTransactionFragment(), R.id.fragment_container)
            }
            BillingTab.BILLING -> {
                replaceFragment(BillingHistoryFragment(), R.id.fragment_container)
            }
            BillingTab.USAGE_SUBSCRIPTIONS -> {
                val item = result as UsageSubscriptionRowItem

                // The row's subscription id, nickname and phone number become the arguments of the
                // details screen.
                val detailFragment = UsageDetailsFragment.FACTORY.newInstance(
                    item.getSubscriptionId(), item.getNickName(),
                    item.getPhoneNumber()
                )
                replaceFragment(detailFragment, R.id.fragment_container)
            }
            BillingTab.MY_TING_REFERRAL -> {
                replaceFragment(ReferralFragment(), R.id.fragment_container)
            }
            else -> {
            }
        }

    }

    fun sendAction(type: String, bundle: Bundle?) {
        logEvent(type, bundle)
    }

    protected fun loadEntryFragment() {
        if (intent != null) {
            // The extra must hold an EntryPoint. For example, BILLING leads to a BillingFragment
            // being added; a missing extra keeps USAGE, which gives a UsageFragment.
            val entryExtra = intent.getSerializableExtra("ENTRY_POINT")
            if (entryExtra != null) {
                entryPoint = entryExtra as EntryPoint
            }
        }
        val fragment = entryPoint.createFragment()
        addFragment(fragment, R.id.fragment_container)
    }

    fun setScreenTitle(title: String?) {
        // The title is only passed to screen tracking.
        trackScreen(title)
    }

    protected fun initWindow() {
        // Keeps the soft keyboard hidden when the window gains focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        showMarketingDialog()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usage)
        // Asks for contacts access with request code 1.
        requestPermission("android.permission.READ_CONTACTS", 1)
        setupDrawer()
        initWindow()
        // The content view is set first, because the drawer, the dialog and the fragment container
        // all depend on its views. After recreation the fragment manager restores the container's
        // fragments, so no entry fragment is added on top.
        if (savedInstanceState == null) loadEntryFragment()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.options_menu_usage, menu)
        val menuRefresh = menu.getItem(0)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (drawerToggle.onOptionsItemSelected(item)) return true
        // The billing item opens BillingActivity, and then still falls through to the superclass
        // handler.
        if (item.itemId == R.id.menu_billing) {
            startActivity(Intent(this, BillingActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        setScreenTitle(getString(R.string.gcm_usage))
    }

    override fun setRefreshing(refreshing: Boolean) {
        setNavigationUp(refreshing)
    }

    override fun setToolbar(toolbar: Toolbar?) {
        // Fragments hand their own toolbar here so the activity can set it up as its action bar.
        setupToolbar(toolbar)
    }
}
