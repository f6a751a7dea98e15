/*
 * Shows a referral screen: it loads referral data through a CreditsViewModel shared with the host
 * activity, fills the views with the link, discount, credits and friend count, and lets the user
 * copy or share the link or redeem credits. The lifecycle order matters. onAttach casts the host
 * to ResultCallback and ToolbarHost, onCreate gets the view model, and onViewCreated calls
 * checkReferrals and observes the referrals. LOADING shows the progress panel, SUCCESS stores
 * referralInfo and runs setupViews, which hides it again, and ERROR opens a blocking retry-or-quit
 * dialog. The host must also be a MyTingActivity, since several methods cast to it.
 */
package com.ixderex.dashboard.credits.adapter.mapping

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.ixderex.dashboard.R
import com.ixderex.dashboard.ResourceIds
import com.ixderex.dashboard.billing2.BillingTab
import com.ixderex.dashboard.billing2.Result
import com.ixderex.dashboard.credits.viewmodel.CreditsViewModel
import com.ixderex.dashboard.model.Referral
import com.ixderex.dashboard.redesign.activity.MyTingActivity
import com.ixderex.dashboard.usage.state.callback.ResultCallback
import com.ixderex.dashboard.usage.state.callback.ToolbarHost

class ReferralFragment : Fragment(R.layout.fragment_referral) {
    /**
     * Stays null if activity was null in onCreate, in which case the safe calls in onViewCreated
     * skip loading and observing entirely.
     */
    private var viewModel: CreditsViewModel? = null
    private var toolbarHost: ToolbarHost? = null
    private var referralActions: ResultCallback? = null
    /**
     * Set only on a SUCCESS result; every handler reads it through safe calls, so before loading
     * they see null fields.
     */
    private var referralInfo: Referral? = null

    private fun copyReferralLink() {
        val analyticsBundle = Bundle()
        // Logs the same share event and bundle as shareReferralLink, with the promo code as
        // item_id.
        analyticsBundle.putString("item_id", referralInfo?.promoCode?.code)
        analyticsBundle.putString("content_type", "link")
        (requireActivity() as MyTingActivity).sendAction(getString(R.string.firebase_raf_share), analyticsBundle)

        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A null landingPage is copied as the text "null", because toString is called on the
        // nullable value.
        val clip: ClipData = ClipData.newPlainText("Acme RAF link", referralInfo?.landingPage.toString())
        clipboard.setPrimaryClip(clip)
        Toast.makeText(requireContext(), R.string.raf_copy_to_clipboard, Toast.LENGTH_SHORT).show()
    }

    private fun shareReferralLink() {
        val analyticsBundle = Bundle()
        analyticsBundle.putString("item_id", referralInfo?.promoCode?.code)
        analyticsBundle.putString("content_type", "link")
        (requireActivity() as MyTingActivity).sendAction(getString(R.string.firebase_raf_share), analyticsBundle)

        // The discount and landing page are filled into the share_message resource; null values
        // format as "null".
        val shareText = getString(R.string.share_message, referralInfo?.promoCode?.discountAmount, referralInfo?.landingPage)
        val shareIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject))
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        // If no app can take the chooser, ActivityNotFoundException is caught and a toast is shown
        // instead.
        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(requireContext(), R.string.raf_no_apps, Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupViews() {
        requireView().findViewById<Button>(ResourceIds.btnRafLink).apply {
            setOnClickListener { copyReferralLink() }
        }

        requireView().findViewById<LinearLayout>(ResourceIds.btnInviteFriends).apply {
            setOnClickListener { shareReferralLink() }
        }

        requireView().findViewById<LinearLayout>(ResourceIds.llCreditsEarned).apply {
            setOnClickListener { redeemCredits() }
        }

        // The discount is formatted with a dollar sign, so 10 gives "$10". Html.fromHtml renders
        // any markup in the lblShareDetails resource.
        val rafDetail: Spanned? = Html.fromHtml(getString(R.string.lblShareDetails, String.format("$%d", referralInfo?.promoCode?.discountAmount)))
        requireView().findViewById<TextView>(ResourceIds.lblRafDetails).apply {
            text = rafDetail
        }

        val uri = referralInfo?.landingPage
        // Joins host and path without a scheme, so host h and path /p give "h/p". A null uri
        // produces "nullnull".
        val shortLink = uri?.host + uri?.path

        requireView().findViewById<Button>(ResourceIds.btnRafLink).apply {
            text = shortLink
        }

        requireView().findViewById<Button>(ResourceIds.btnRafLink).apply {
            setCopyIcon(this)
        }
        requireView().findViewById<TextView>(ResourceIds.txtCreditsEarned).apply {
            // Credits are shown with two decimals, so 7.5 gives "$7.50".
            text = java.lang.String.format("$%.2f", referralInfo?.amount)
        }
        requireView().findViewById<TextView>(ResourceIds.txtFriendsJoined).apply {
            text = java.lang.String.format("%d", referralInfo?.timesUsed)
        }
        // Hides the progress panel that the LOADING state showed.
        showProgress(false)
    }

    private fun setCopyIcon(button: Button) {
        val copyIcon = AppCompatResources.getDrawable(requireContext(),
                R.drawable.ic_baseline_content_copy)
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, copyIcon, null)
    }

    private fun showErrorDialog(errorMessage: String?) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.setTitle(getString(R.string.warning))
        builder.setMessage(errorMessage)

        builder.setPositiveButton(
                getString(R.string.btnRetry)
        ) { dialog, which -> viewModel?.checkReferrals() }

        builder.setNegativeButton(
                getString(R.string.btnQuit)
        ) { dialog, which -> requireActivity().finish() }

        // Not cancelable, so the user must either retry or finish the activity.
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()
    }

    private fun redeemCredits() {
        // Only an exact zero blocks redeeming. A null referralInfo gives a null timesUsed, which
        // is not 0, so it falls through to onResult.
        if (referralInfo?.timesUsed == 0) {
            Toast.makeText(requireContext(), R.string.raf_no_credits, Toast.LENGTH_SHORT).show()
        } else {
            referralActions?.onResult(BillingTab.REFERRAL, "")
        }
    }

    override fun onResume() {
        // Runs on every resume, so the title is set and the screen event is logged each time the
        // fragment returns to the foreground.
        super.onResume()
        (requireActivity() as MyTingActivity).setScreenTitle(getString(R.string.gcm_share))
        (requireActivity() as MyTingActivity).sendAction(getString(R.string.firebase_raf), Bundle())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().title = getString(R.string.navigation_title_share)
        toolbarHost?.let {
            // Hands this layout's toolbar to the host and turns its refreshing indicator on.
            it.setToolbar(requireView().findViewById<Toolbar>(ResourceIds.actionbar_toolbar_referral))
            it.setRefreshing(true)
        }

        viewModel?.checkReferrals()
        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed and a
        // recreated view registers a fresh one.
        viewModel?.referrals?.observe(viewLifecycleOwner, Observer { result ->
            when (result.status) {
                Result.ResultStatus.LOADING -> showProgress(true)
                Result.ResultStatus.SUCCESS -> {
                    result.data?.let {
                        referralInfo = it
                        setupViews()
                    }
                }
                // A null message is passed as an empty string.
                Result.ResultStatus.ERROR -> showErrorDialog(result.message ?: "")
                else -> {
                }
            }
        })
    }

    /**
     * Uses requireView, so it throws if called when the fragment has no view.
     */
    fun showProgress(show: Boolean) {
        if (show) {
            requireView().findViewById<LinearLayout>(ResourceIds.llProgress).apply {
                visibility = View.VISIBLE
            }
        } else if (!show) {
            requireView().findViewById<LinearLayout>(ResourceIds.llProgress).apply {
                visibility = View.GONE
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both casts throw ClassCastException unless the host context implements ResultCallback
        // and ToolbarHost.
        referralActions = context as ResultCallback
        toolbarHost = context as ToolbarHost
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let {
            // Scoped to the activity, so the same CreditsViewModel instance is shared with other
            // fragments of that activity and survives configuration changes.
            viewModel = ViewModelProvider(it, ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)).get(CreditsViewModel::class.java)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the host references so the fragment holds no activity callbacks after detaching.
        toolbarHost = null
        referralActions = null
    }
}
