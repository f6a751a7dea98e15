/*
 * Shows the user's referral transactions in a list and lets them share their referral link. The
 * host activity must also be a ResultCallback and a ToolbarHost, and a MyTingActivity for onResume
 * and sharing, or the casts throw. onCreate gets an activity-scoped CreditsViewModel.
 * onViewCreated asks it to load referrals and observes the result, and a successful result with
 * transactions goes to setupList, which builds the adapter and wires the invite button to
 * shareReferralLink. A failed load opens a dialog that either retries the load or closes the
 * activity.
 */
package com.ixderex.dashboard.credits.adapter.mapping

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics
import com.ixderex.dashboard.R
import com.ixderex.dashboard.billing2.Result
import com.ixderex.dashboard.credits.adapter.CreditsEarnedAdapter
import com.ixderex.dashboard.credits.viewmodel.CreditsViewModel
import com.ixderex.dashboard.usage.state.callback.ResultCallback
import com.ixderex.dashboard.usage.state.callback.ToolbarHost
import com.ixderex.dashboard.model.Referral
import com.ixderex.dashboard.redesign.activity.MyTingActivity

/**
 * Fragment for displaying Referral Transactions
 */
class ReferralTransactionFragment : Fragment(R.layout.fragment_referral_transaction) {

    /**
     * Scoped to the activity, so other fragments in the same activity share the same referral
     * state; stays null if the fragment has no activity in onCreate.
     */
    private var viewModel: CreditsViewModel? = null
    /**
     * Set in onAttach and cleared in onDetach, which is why every use goes through a null-safe
     * call.
     */
    private var toolbarHost: ToolbarHost? = null
    /**
     * Last referral from a successful result; shareReferralLink builds both its analytics bundle
     * and its share text from it.
     */
    private var data: Referral? = null
    private var adapter: CreditsEarnedAdapter? = null

    override fun onResume() {
        super.onResume()
        // The cast throws ClassCastException unless the host is a MyTingActivity; the screen title
        // is set again on every resume.
        val myActivity = requireActivity() as MyTingActivity
        myActivity.setScreenTitle(getString(R.string.gcm_share_transactions))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().title = getString(R.string.navigation_title_share_tx)

        toolbarHost?.setToolbar(requireView().findViewById<Toolbar>(R.id.actionbar_toolbar_referral_transaction))
        toolbarHost?.setRefreshing(true)
        requireView().findViewById<RecyclerView>(R.id.earnedCreditsList).layoutManager = LinearLayoutManager(requireContext())
        // The load starts before observing; because the observer is tied to viewLifecycleOwner, it
        // stops when the view is destroyed and gets the latest value when registered again.
        viewModel?.loadReferrals()
        viewModel?.referrals?.observe(viewLifecycleOwner, Observer { result ->
            when (result.status) {
                Result.ResultStatus.LOADING -> setProgressVisible(true)
                Result.ResultStatus.SUCCESS -> {
                    result.data?.let { referral ->
                        data = referral
                        // Only a loaded transaction list, even an empty one, builds the adapter,
                        // hides the progress bar and wires the invite button. A null list (the
                        // status alone) leaves the screen as it is.
                        data?.transactions?.let {
                            setupList()
                        }
                    }
                }
                // A null message becomes an empty string, and the dialog still offers retry and
                // quit.
                Result.ResultStatus.ERROR -> showErrorDialog(result.message ?: "")
                else -> {
                }
            }
        })
    }

    fun setProgressVisible(isVisible: Boolean) {
        if (isVisible) {
            requireView().findViewById<LinearLayout>(R.id.progressBarTransactions).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressBarTransactions).visibility =
                View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity has to implement ResultCallback as well
        context as ResultCallback
        toolbarHost = context as ToolbarHost
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // Using the activity as owner makes the view model and its loaded referrals outlive
            // this fragment.
            viewModel = ViewModelProvider(
                it,
                ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
            ).get(CreditsViewModel::class.java)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After detach toolbarHost is null, so the toolbarHost?. calls do nothing.
        toolbarHost = null
    }

    private fun shareReferralLink() {
        val bundle = Bundle()
        // The analytics event carries the promo code as item id and "link" as content type, and it
        // is sent before the share sheet opens.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, data?.promoCode?.code)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "link")
        val myActivity = requireActivity() as MyTingActivity
        myActivity.sendAction(getString(R.string.firebase_raf_share), bundle)

        // The discount amount and the landing page URL fill the share_message format string, in
        // that order.
        val message = getString(
            R.string.share_message,
            data?.promoCode?.discountAmount,
            data?.landingPageURL()
        )
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.share_subject)
            )
            putExtra(
                Intent.EXTRA_TEXT,
                message
            )
        }
        // A chooser is always shown; if no activity can handle ACTION_SEND, the exception is
        // caught and a short toast appears instead.
        try {
            startActivity(
                Intent.createChooser(
                    sendIntent,
                    getString(R.string.share_title)
                )
            )
        } catch (exception: ActivityNotFoundException) {
            Toast.makeText(requireContext(), R.string.raf_no_apps, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Setup the referral transactions list view
     */
    private fun setupList() {
        // Each call builds a new adapter, so a later success replaces the whole list, and the
        // click listener set below replaces the previous one.
        adapter = CreditsEarnedAdapter(data?.transactions ?: emptyArray())
        requireView().findViewById<RecyclerView>(R.id.earnedCreditsList).adapter = adapter
        setProgressVisible(false)
        requireView().findViewById<LinearLayout>(R.id.btnInviteMoreFriends).setOnClickListener { shareReferralLink() }
    }

    private fun showErrorDialog(message: String) {
        // The dialog cannot be cancelled, so the user must choose: Retry calls loadReferrals again
        // and the existing observer handles the new result, while Quit finishes the host activity.
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.warning))
            .setMessage(message)
            .setPositiveButton(
                getString(R.string.btnRetry),
                DialogInterface.OnClickListener { dialog, which -> viewModel?.loadReferrals() }
            )
            .setNegativeButton(
                getString(R.string.btnQuit),
                DialogInterface.OnClickListener { dialog, which -> requireActivity().finish() }
            )
            .setCancelable(false)
            .create().show()
    }
}
