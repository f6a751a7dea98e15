/*
 * Shows referral credit transactions in a swipe-to-refresh list and lets the user share their
 * referral link. onResume reads the data the update service holds; with no service bound, it
 * starts a GET_REFERRAL_TX request and binds. referralReceiver stores the REFERRAL_TX_READY result
 * in referralData and redraws the list. The refresh spinner stays on from each request until the
 * list is drawn or an error is shown, and the receiver is registered only between onResume and
 * onPause.
 */
package com.ixderex.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixderex.dashboard.adapter.CreditsEarnedAdapter;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.Referral;
import com.ixderex.dashboard.service.TingUpdateService;

import java.net.HttpURLConnection;

/**
 * This class renders the credits earned page.
 *
 */
public class ShareTransactionsActivity extends TingBaseActivity {
    /**
     * Latest referral data with its transactions; set by onResume from the service or by the
     * receiver when a result arrives.
     */
    private Referral referralData;
    private CreditsEarnedAdapter creditsAdapter;
    private SwipeRefreshLayout refreshLayout;
    protected BroadcastReceiver referralReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TingUpdateService service = AccountManager.getInstance().getUpdateService();

            // A missing service counts as an error even without an error extra, and the generic
            // service message fills in for a missing error text.
            if (intent.hasExtra("error") || service == null) {
                // Logs the service reference and the error text together, so a null service shows
                // up in the log.
                AccountManager.logError(Log.DEBUG, "UsageActivity", "Received an error: " + service + "/" + intent.getStringExtra("error"));

                // HTTP 401 sends the user to the splash screen with reAuthorize set; in that path
                // the spinner is left as it is.
                if (intent.getIntExtra("errorCode", 0) == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    Intent myIntent = new Intent(context, SplashActivity.class);

                    myIntent.putExtra("reAuthorize", true);

                    startActivity(myIntent);
                } else {
                    String error = intent.getStringExtra("error");

                    if ((error == null) || error.isEmpty()) {
                        error = context.getString(R.string.error_service);
                    }

                    showError(error);
                    setRefreshing(false);
                }
            } else {
                // Reads the fresh data from the service instead of from the intent.
                referralData = service.getReferralWithTransactions();

                showCredits();
            }
        }
    };

    /**
     * Runs only from the share button wired in showCredits, which already reads referralData, so
     * the data is present by the time this runs.
     */
    private void shareReferral() {
        Bundle params = new Bundle();

        // Records a share event with the link id before the share sheet opens.
        params.putString("item_id", referralData.getLink().getId());
        params.putString("content_type", "link");
        logEvent(getString(R.string.firebase_raf_share), params);

        // The share message is built from the credit amount and the link URL.
        String sharedMessage = getString(R.string.share_message, referralData.getCreditAmount(), referralData.getLink().getUrl());
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharedMessage);

        // Only if the device can actually handle the intent do we continue.
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
        } else {
            Toast.makeText(this, R.string.raf_no_apps, Toast.LENGTH_SHORT).show();
        }
    }

    private void requestReferrals() {
        setRefreshing(true);
        startRefreshService("com.ixderex.dashboard.GET_REFERRAL_TX", new Bundle());
    }

    /**
     * Binds a new adapter over the current transactions each time, attaches the refresh and share
     * listeners, and ends the spinner.
     */
    private void showCredits() {
        View referButton = findViewById(R.id.btnInviteMoreFriends);
        RecyclerView creditsList = (RecyclerView) findViewById(R.id.earnedCreditsList);

        creditsList.setLayoutManager(new LinearLayoutManager(this));
        creditsList.setAdapter(creditsAdapter = new CreditsEarnedAdapter(getApplicationContext(), referralData.getTransactions()));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestReferrals();
            }
        });
        referButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareReferral();
            }
        });
        setRefreshing(false);
    }

    /**
     * Shows an error message, providing the option to retry.
     *
     * @param error The error message to show.
     */
    public void showError(String error) {
        // Retry only starts the request and does not turn the spinner back on.
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Bundle args = new Bundle();

                // Retry starts the refresh service with GET_REFERRAL_TX.
                startRefreshService("com.ixderex.dashboard.GET_REFERRAL_TX", args);
                return true;
            }
        };

        showAlert(activity, getString(R.string.warning), error, callback, true);
    }

    /**
     * Indicate whether a refresh action is in progress.
     *
     * @param refreshing Whether a refresh action is currently in progress.
     */
    public void setRefreshing(boolean refreshing) {
        // refreshLayout is null until onCreate looks it up, so earlier calls do nothing.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(R.layout.share_transaction);
        setActionBarTitleRes(R.string.navigation_title_share_tx);
        // Must run after initActionBar sets the layout, or the lookup finds no view.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_credits);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(referralReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen(getString(R.string.gcm_share_transactions));
        setNavigationUp(true);

        IntentFilter filter = new IntentFilter("com.ixderex.dashboard.REFERRAL_TX_READY");

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside the app.
        ContextCompat.registerReceiver(this, referralReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        TingUpdateService service = AccountManager.getInstance().getUpdateService();

        // With no service bound, a request is started and the service bound, and the result
        // arrives through referralReceiver.
        if (service == null) {
            requestReferrals();
            setUnbindOnPause(AccountManager.getInstance().bindUpdateService(this));
        } else {
            referralData = service.getReferralWithTransactions();
        }

        // Data missing or not yet loaded keeps the spinner on until the receiver calls
        // showCredits.
        if ((referralData == null) || !referralData.isLoaded()) {
            setRefreshing(true);
        } else {
            showCredits();
        }
    }
}
