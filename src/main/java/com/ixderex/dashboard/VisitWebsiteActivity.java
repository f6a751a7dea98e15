/*
 * Shows a web page inside a WebView that is created once, loaded from pendingUrl and then moved
 * between layouts on configuration changes. pendingUrl comes from the intent's url extra or the
 * site URL, or, when the intent asks to check the help-desk config, from a cached URL formatted
 * into an intent pattern. If that cache is not fresh the screen shows a loading dialog and waits
 * for a broadcast, whose receiver fills pendingUrl and calls showWebView. A small state machine in
 * the WebViewClient keeps the loading dialog up through redirects and dismisses it only when a
 * real page finishes.
 */
package com.ixderex.dashboard;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.UrlCache;
import com.ixderex.dashboard.service.TingUpdateService;

import java.net.HttpURLConnection;

public class VisitWebsiteActivity extends TingBaseActivity {
    protected FrameLayout webViewContainer;
    protected WebView webView;

    /**
     * Null means there is nothing to load yet; showWebView clears it after loading, and the
     * receiver treats null as waiting for the URL.
     */
    private String pendingUrl;
    private ProgressDialog loadingDialog;
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts only arrive while the
     * screen is in front.
     */
    private BroadcastReceiver readyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AccountManager manager = AccountManager.getInstance();
            TingUpdateService updateService = manager.getUpdateService();
            // Captured before pendingUrl is overwritten below, so only a screen that had no URL
            // opens the web view from this broadcast.
            boolean waiting = pendingUrl == null;

            // An error extra or a missing update service, together with an errorCode of 401, sends
            // the user to SplashActivity with reAuthorize set; the default code 0 never matches.
            if ((intent.hasExtra("error") || updateService == null) &&
                    intent.getIntExtra("errorCode", 0) == HttpURLConnection.HTTP_UNAUTHORIZED) {

                Intent splashIntent = new Intent(activity, SplashActivity.class);
                splashIntent.putExtra("reAuthorize", true);
                VisitWebsiteActivity.this.startActivity(splashIntent);
            }

            pendingUrl = manager.getZendeskConfig().getUrl();
            if (waiting && pendingUrl != null) {
                String urlPattern = getIntent().getStringExtra("zendeskUrl");
                if (urlPattern != null)
                    pendingUrl = String.format(urlPattern, pendingUrl);
                AccountManager.logError(Log.DEBUG, "VisitWebsiteActivity", "initing UI with Zendesk URL from receiver");
                showWebView();
            }
        }
    };

    /**
     * A new dialog is created only when none is showing, so repeated page starts do not stack
     * dialogs; it is cancelable and cancelling does nothing else.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog =
                    ProgressDialog.show(this, "", getString(R.string.loading_message), true, true,
                            new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                }
                            });

        }
    }

    /** Shows the WebView, creating it and loading pendingUrl if it does not exist yet */
    @SuppressLint("SetJavaScriptEnabled")
    protected void showWebView() {
        // Looked up on every call because setContentView in onConfigurationChanged creates a new
        // placeholder.
        webViewContainer = (FrameLayout)findViewById(R.id.webViewPlaceholder);

        if (webView == null) {
            webView = new WebView(this);
            webView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(true);
            webView.setScrollContainer(true);
            webView.bringToFront();
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.requestFocus(View.FOCUS_DOWN);
            // Focus is requested on press and release so inputs in the page can receive the
            // keyboard; returning false lets the WebView still handle the touch.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                // redirecting marks a load replaced before its page started; pageStarted marks
                // that the current load may close the dialog.
                private boolean redirecting;
                private boolean pageStarted;

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Trace of a redirect: onPageStarted clears pageStarted, the redirect sets
                    // redirecting, so this finish returns early with the dialog up; the next
                    // page's finish sees redirecting false, sets pageStarted and dismisses the
                    // dialog.
                    if (!redirecting)
                        pageStarted = true;

                    if (!pageStarted || redirecting) {
                        redirecting = false;
                        return;
                    }

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    pageStarted = false;
                    showLoadingDialog();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A URL change after a page has finished is a normal link, not a redirect;
                    // either way the URL is loaded here and true stops the default handling.
                    if (!pageStarted)
                        redirecting = true;
                    pageStarted = false;

                    webView.loadUrl(url);
                    return true;
                }
            });

            // The cached config URL is expired and pendingUrl cleared right after loading, so each
            // URL is used once and later resumes do not reload it.
            webView.loadUrl(pendingUrl);

            AccountManager manager = AccountManager.getInstance();
            manager.getZendeskConfig().expire();
            pendingUrl = null;

        } else {
            // An existing WebView is re-attached to the current placeholder with its page intact
            // instead of being rebuilt.
            webViewContainer.removeView(webView);
        }
        webViewContainer.addView(webView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // The WebView is detached from the old placeholder before setContentView replaces the
        // layout, and then added to the new one by showWebView.
        if (webView != null)
            webViewContainer.removeView(webView);
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.visit_website);
        // While the Zendesk URL is awaited there is no web view yet; the receiver creates it.
        if (webView != null)
            showWebView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The url extra takes priority over the site URL; onResume may still clear this when the
        // config check is requested.
        pendingUrl = AccountManager.getSiteUrl();
        if (getIntent().getStringExtra("url") != null)
            pendingUrl = getIntent().getStringExtra("url");

        // Puts the visit_website layout into the base content frame, then shows the up arrow with
        // the drawer locked.
        initActionBar(R.layout.visit_website);
        setNavigationUp(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu_visitwebsite, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through the WebView's history first and only leaves the activity when
            // there is none.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the item; anything else goes to the base
        // class, which handles settings.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Matches the registration in onResume.
        unregisterReceiver(readyReceiver);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the WebView only if one exists at that point; otherwise the saved state is not
        // used.
        if (webView != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The two fixed help URLs get their own screen names; otherwise a screen_name extra
        // overrides the default website name.
        String screenName = getString(R.string.gcm_website);
        String url = getIntent().getStringExtra("url");
        if (url != null && url.equals("https://help.support.example"))
            screenName = getString(R.string.gcm_website_help);
        else if (url != null && url.equals("https://help.support.example/requests/new"))
            screenName = getString(R.string.gcm_website_ticket);
        else if (getIntent().getStringExtra("screen_name") != null)
            screenName = getIntent().getStringExtra("screen_name");

        trackScreen(screenName);

        if (getIntent().getStringExtra("screen_title") != null)
            setTitle(getIntent().getStringExtra("screen_title"));

        IntentFilter filter = new IntentFilter("com.ixderex.dashboard.WORK_HOURS_READY");
        // Not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, readyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // A web view already shown keeps its page; only a screen without one waits for the URL.
        if (webView == null && getIntent().getBooleanExtra("checkZendeskLoaded", false)) {
            AccountManager manager = AccountManager.getInstance();
            UrlCache cache = manager.getZendeskConfig();
            String urlPattern = getIntent().getStringExtra("zendeskUrl");

            // Cleared so that either a formatted URL is set here or the receiver sees the screen
            // as waiting; a fresh cache without a pattern also waits.
            pendingUrl = null;
            if (cache.isFresh() && urlPattern != null) {
                pendingUrl = String.format(urlPattern, cache.getUrl());
            } else {
                showLoadingDialog();
                AccountManager.logError(Log.DEBUG, "VisitWebsiteActivity", "waiting for Zendesk URL from service");
            }
        }

        // Covers both the URL from onCreate and one built from the cache; when waiting, the
        // receiver opens the page instead.
        if (pendingUrl != null) {
            AccountManager.logError(Log.DEBUG, "VisitWebsiteActivity", "opening url: " + pendingUrl);
            showWebView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (webView != null) {
            // The WebView's history and state go into the activity bundle, to be read back in
            // onRestoreInstanceState.
            webView.saveState(bundle);
        }
    }
}
