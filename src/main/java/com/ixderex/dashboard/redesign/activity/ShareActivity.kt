/*
 * Shows the user's referral program: the promo discount, the referral link, credits earned and
 * friends joined, with actions to copy or share the link and to open credit transactions. On
 * resume it registers a receiver for the referral-ready broadcast. It then either reads referrals
 * from the bound update service, or starts a referrals request and binds the service; the receiver
 * later fills the referrals field and calls bindViews. Button listeners are attached only in
 * bindViews, and their handlers dereference referrals with !!. Errors show a retry alert, and an
 * unauthorized reply sends the user to the splash screen for re-authorization.
 */
package com.ixderex.dashboard.redesign.activity

import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.ixderex.dashboard.R
import com.ixderex.dashboard.ShareTransactionsActivity
import com.ixderex.dashboard.SplashActivity
import com.ixderex.dashboard.TingBaseActivity
import com.ixderex.dashboard.model.Referral
import com.ixderex.dashboard.model.AccountManager as TingContext
import java.net.HttpURLConnection

class ShareActivity : TingBaseActivity() {
    /**
     * Stays null until the service provides referral data; bindViews and the click handlers read
     * it with !!.
     */
    private var referrals: Referral? = null

    private fun requestReferrals() {
        // The progress view stays visible until bindViews or the error path hides it.
        setViewVisible(true, R.id.llProgress)
        val bundle = Bundle()
        startRefreshService("com.ixderex.dashboard.GET_REFERRALS", bundle)
    }

    private fun copyReferralLink() {
        val bundle = Bundle()
        // Logs the promo code as item_id and "link" as the content type, under the same event that
        // sharing uses.
        bundle.putString(
            "item_id",
            referrals!!.promoCode()!!.getCode()
        )
        bundle.putString("content_type", "link")
        logEvent(getString(R.string.firebase_raf_share), bundle)

        val clipboard =
            getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip =
            ClipData.newPlainText("Acme RAF link", referrals!!.landingPageURL().toString())
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, R.string.raf_copy_to_clipboard, Toast.LENGTH_SHORT).show()
    }

    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val accountManager =
                TingContext.getInstance()
            val service = accountManager.getUpdateService()
            // The error path is taken when the broadcast has an "error" extra, or when no service
            // is bound even without one.
            if (intent.hasExtra("error") || service == null) {
                TingContext.logError(
                    Log.DEBUG,
                    "UsageActivity", "Received an error: " + service + "/" + intent.getStringExtra("error")
                )
                // Defaults to 0, so a broadcast without a code always reaches the generic alert
                // branch.
                val statusCode = intent.getIntExtra("errorCode", 0)

                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    val splashIntent = Intent(context, SplashActivity::class.java)
                    splashIntent.putExtra("reAuthorize", true)
                    startActivity(splashIntent)
                } else {
                    var error: String? = intent.getStringExtra("error")
                    // A missing or empty message is replaced by the generic service error text.
                    if (error == null || error.isEmpty()) {
                        error = context.getString(R.string.error_service)
                    }
                    showError(error)
                    setViewVisible(false, R.id.llProgress)
                }
            } else {
                // The data comes from the service; the broadcast only signals that it is ready.
                referrals = service.getReferralOrFetch()
                bindViews()
            }
        }
    }

    private fun shareReferralLink() {
        val bundle = Bundle()
        bundle.putString(
            "item_id",
            referrals!!.promoCode()!!.getCode()
        )
        bundle.putString("content_type", "link")
        logEvent(getString(R.string.firebase_raf_share), bundle)

        // The share text is share_message filled with the promo discount amount and the landing
        // page URL.
        val msg = getString(
            R.string.share_message,
            referrals!!.promoCode().getDiscountAmount(),
            referrals!!.landingPageURL()
        )
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject))
            putExtra(Intent.EXTRA_TEXT, msg)
        }
        // The chooser opens only if some app handles plain-text ACTION_SEND; otherwise a toast
        // says no app is available.
        if ((shareIntent.resolveActivity(packageManager)) != null) {
            startActivity(
                Intent.createChooser(
                    shareIntent,
                    getString(R.string.share_title)
                )
            )
        } else {
            Toast.makeText(this, R.string.raf_no_apps, Toast.LENGTH_SHORT).show()
        }

    }

    private fun bindViews() {
        val txtDetails = findViewById<TextView>(R.id.lblRafDetails)
        val txtCreditsEarned = findViewById<TextView>(R.id.txtCreditsEarned)
        val txtFriendsJoined = findViewById<TextView>(R.id.txtFriendsJoined)
        val btnRafLink = findViewById<Button>(R.id.btnRafLink)
        val btnInviteFriends = findViewById<View>(R.id.btnInviteFriends)
        val llCreditsEarned = findViewById<View>(R.id.llCreditsEarned)

        btnRafLink.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                copyReferralLink()
            }
        })

        btnInviteFriends.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                shareReferralLink()
            }
        })

        llCreditsEarned.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openTransactions()
            }
        })

        // A discount of 10, for example, becomes "$10", which is placed into lblShareDetails; the
        // result is then parsed as HTML for the label.
        val promoText = String.format("$%d", referrals!!.promoCode()!!.getDiscountAmount())
        val discountMessage = getString(R.string.lblShareDetails, promoText)
        val discountMessageSpanned = Html.fromHtml(discountMessage)
        txtDetails.text = discountMessageSpanned
        // The scheme is left out: a URL with host h and path /p shows as "h/p".
        btnRafLink.text = referrals!!.landingPageURL()!!.host + referrals!!.landingPageURL()!!.path
        // The amount is shown with two decimals; for example, 12.5 gives "$12.50".
        txtCreditsEarned.text = String.format("$%.2f", referrals!!.getAmount())
        txtFriendsJoined.text = String.format("%d", referrals!!.getTimesUsed())
        setViewVisible(false, R.id.llProgress)

        applyCopyIcon(btnRafLink)

    }

    private fun applyCopyIcon(button: Button) {
        val copyDrawable: Drawable? =
            AppCompatResources.getDrawable(this, R.drawable.ic_baseline_content_copy)

        // From API 17, the icon is set as the end drawable, so it follows the layout direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                copyDrawable,
                null
            )
        } else {
            button.setCompoundDrawables(
                null,
                null,
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_baseline_content_copy
                ),
                null
            )
        }
    }

    private fun openTransactions() {
        val credits = referrals!!.getTimesUsed()
        // Exactly zero uses gives a toast; a null or nonzero count opens the transactions screen.
        if (credits != null && credits == 0) {
            Toast.makeText(this, R.string.raf_no_credits, Toast.LENGTH_SHORT).show()
        } else {
            startActivity(Intent(this, ShareTransactionsActivity::class.java))
        }
    }

    fun showError(error: String) {
        val retryCallback = Handler.Callback {
            val bundle = Bundle()
            // Retry resends the referrals request with an empty bundle; the progress view is not
            // shown again here.
            startRefreshService("com.ixderex.dashboard.GET_REFERRALS", bundle)
            true
        }

        showAlert(activity, getString(R.string.warning), error, retryCallback, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActionBar(R.layout.share)
        setActionBarTitleRes(R.string.navigation_title_share)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(receiver)
    }

    override fun onResume() {
        super.onResume()
        trackScreen(getString(R.string.gcm_share))
        logEvent(getString(R.string.firebase_raf), Bundle())

        val filter = IntentFilter("com.ixderex.dashboard.REFERRAL_READY")
        // The receiver is registered before requestReferrals runs below, so a quick reply is not
        // missed.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        val accountManager = TingContext.getInstance()
        val service = accountManager.getUpdateService()
        // Without a bound service, request the referrals and bind the service
        if (service == null) {
            requestReferrals()
            setUnbindOnPause(TingContext.getInstance().bindUpdateService(this))
        } else {
            referrals = service.getReferralOrFetch()
        }

        // With a bound service the data may already be there and is shown at once; otherwise the
        // progress view stays up until the broadcast arrives.
        if (referrals != null) {
            bindViews()
        } else {
            setViewVisible(true, R.id.llProgress)
        }
    }
}
