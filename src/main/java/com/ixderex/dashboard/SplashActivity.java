/*
 * Runs the login screen. It starts and binds TingUpdateService, listens for the service's
 * broadcasts while in the foreground, and moves on to MyTingActivity or UsageActivity once the
 * account is ready. A login runs in steps: a button press or a successful biometric prompt fills
 * username and password, and requestTokenForUser asks the service for a token. The
 * AUTH_TOKEN_READY broadcast then starts SafetyNet attestation, and submitLogin sends the
 * credentials with the attestation result. AUTH_READY records the login method, saves preferences,
 * registers for cloud messaging and opens the plan page once its plan is loaded. Error broadcasts
 * appear in a global error view, which also takes the form out of its loading state.
 */
package com.ixderex.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ixderex.dashboard.biometric.BiometricPromptHelper;
import com.ixderex.dashboard.biometric.BiometricPromptListener;
import com.ixderex.dashboard.biometric.BiometricSupport;
import com.ixderex.dashboard.biometric.EmailValidator;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.redesign.activity.MyTingActivity;
import com.ixderex.dashboard.service.TingUpdateService;
import com.ixderex.dashboard.ui.ErrorDialog;
import com.ixderex.dashboard.view.ProgressButton;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Objects;

import javax.crypto.Cipher;

/**
 * Acts as the ProviderInstallListener for the security-provider install started in onCreate on
 * older platform versions and again in onPostResume. It is also the BiometricPromptListener for
 * the saved-credential prompt.
 */
public class SplashActivity extends TingBaseActivity implements ProviderInstaller.ProviderInstallListener, BiometricPromptListener {
    /**
     * TING_LOGIN marks a login from the button, BIOMETRIC a login from stored credentials, and
     * NO_LOGIN an idle form. The enum name is the string logged as the login method.
     */
    private enum LoginMode { NO_LOGIN, TING_LOGIN, BIOMETRIC };
    /**
     * Built anew each time showBiometricPrompt shows a prompt. It stays null until then, which is
     * why cancelBiometric checks it.
     */
    private BiometricPromptHelper biometricPrompt;

    /**
     * Kept in step with the form by the TextWatcher, with all whitespace removed, or taken from
     * decrypted stored credentials after biometric success.
     */
    private String username;
    private String password;
    /**
     * The same object as this, set in onCreate so anonymous listeners can pass the activity as a
     * context.
     */
    private Activity activity;
    /**
     * Set from getTingClientId when AUTH_TOKEN_READY arrives. This is the same value attestDevice
     * uses as its nonce.
     */
    private String authToken;
    /**
     * The notice dialog built in onResume. onDestroy dismisses it if it is still showing.
     */
    private AlertDialog warningDialog = null;
    /**
     * Sent as the "method" of the login event on AUTH_READY. Reset to NO_LOGIN each time the form
     * is set up on resume, and read by onConfigurationChanged.
     */
    private LoginMode loginMode = LoginMode.NO_LOGIN;
    /**
     * Stays true until the first onResume completes, so the redirect to UsageActivity in onResume
     * is skipped on that first pass.
     */
    private Boolean firstResume = true;
    /**
     * Set when a result for request code 1 comes back. onPostResume then reruns the provider
     * install once and clears the flag.
     */
    private boolean returnedFromSetup;
    /**
     * Once true, showBiometricPrompt no longer offers the prompt. attestDevice and submitLogin set
     * it, and nothing here resets it.
     */
    private Boolean safetyNetDone = false;
    /**
     * Limits the resolution dialog in onProviderInstallFailed to one showing. It is also set when
     * an error broadcast carries the update-services message.
     */
    private Boolean playServicesPrompted = false;
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts arrive only while the
     * activity is in the foreground. An "error" extra marks a failure; otherwise the action
     * decides the next step.
     */
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String error;

            if (intent.hasExtra("error")) {
                // The code defaults to 0 when the extra is absent, so only an explicit 401 takes
                // the first branch.
                int errorCode = intent.getIntExtra("errorCode", 0);
                // A 401 means the credentials were rejected, so the message is shown and the form
                // returns to input state for another try.
                if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    error = intent.getStringExtra("error");
                    showGlobalError(error);
                    showLoginForm();
                } else {
                    error = intent.getStringExtra("error");

                    // Both branches show the same error. The update-services message also sets
                    // playServicesPrompted, which stops onProviderInstallFailed from showing its
                    // own dialog afterwards.
                    if (!playServicesPrompted &&
                            error != null &&
                            error.equals(getString(R.string.error_update_gps))) {
                        showGlobalError(error);
                        playServicesPrompted = true;
                    }
                    else
                        showGlobalError(error);
                }
            } else {
                Intent myTingPageIntent = new Intent(activity, MyTingActivity.class);
                myTingPageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myTingPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TingUpdateService updateService = AccountManager.getInstance().getUpdateService();

                // The last step of a login. The "method" value is TING_LOGIN or BIOMETRIC,
                // depending on which path filled the credentials.
                if (intent.getAction() != null && intent.getAction().equals("com.ixderex.dashboard.AUTH_READY")) {
                    Bundle b = new Bundle();
                    b.putString("method", loginMode.toString());
                    logEvent(getString(R.string.firebase_login), b);
                    AccountManager.getInstance().savePreferences(activity);
                    fetchFirebaseToken();
                    // Navigation waits until the default page has its plan loaded. Otherwise the
                    // activity stays, and a later USAGE_READY broadcast, handled by the final
                    // branch, checks again.
                    if (updateService.getDefaultPage() != null && updateService.getDefaultPage().getPlanLoaded()) {
                        startActivity(myTingPageIntent);
                        finish();
                    }
                } else if (intent.getAction() != null && intent.getAction().equals("com.ixderex.dashboard.AUTH_TOKEN_READY")) {
                    authToken = AccountManager.getInstance().getTingClientId();
                    attestDevice();
                } else {
                    // Any other registered action, NEW_PASSWORD_SENT or USAGE_READY, only retries
                    // cloud registration and the plan-loaded check.
                    fetchFirebaseToken();
                    if (updateService.getDefaultPage() != null && updateService.getDefaultPage().getPlanLoaded()) {
                        startActivity(myTingPageIntent);
                        finish();
                    }
                }
                // Any broadcast that carries no error closes a biometric prompt that is still
                // showing.
                cancelBiometric();
            }
        }
    };

    /**
     * Offers the biometric prompt if its conditions hold, then reveals the form with the button
     * restored.
     */
    private void showLoginForm() {
        showBiometricPrompt();
        setLoadingState(false);
    }

    /**
     * Passing true only switches the button to its progress state. Passing false hides the splash
     * view, shows the login view and restores the button, so the views are never switched back to
     * the splash.
     */
    private void setLoadingState(boolean isLoading) {
        LinearLayout loginView = (LinearLayout) findViewById(R.id.llMDNDialogWrap);
        LinearLayout tingView = (LinearLayout) findViewById(R.id.llSplash);
        final ProgressButton loginButton = (ProgressButton) findViewById(R.id.btnLogin);
        if (isLoading)
            loginButton.showProgress();
        else {
            tingView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
            loginButton.showButton();
        }
    }

    /**
     * Checks the password after whitespace has been stripped. For example, "abc def ghij" becomes
     * "abcdefghij", which has 10 characters and passes.
     */
    private boolean isPasswordValid() {
        return password != null && password.length() >= 10;
    }

    private boolean isUsernameValid() {
        // The value is already whitespace-free from the TextWatcher, and EmailValidator decides
        // whether its format is acceptable.
        return username != null && username.length() > 0 && EmailValidator.isValidEmail(username);
    }

    private void cancelBiometric() {
        if (biometricPrompt != null)
            biometricPrompt.cancel();
    }

    /**
     * Acts only when the account is dirty and the service exists, and either a token refresh is
     * flagged or the app is not registered. It then fetches the instance-id token asynchronously
     * and hands it to startCloudRegistration.
     */
    private void fetchFirebaseToken() {
        AccountManager accountManager = AccountManager.getInstance();
        final TingUpdateService updateService = accountManager.getUpdateService();
        if (accountManager.isDirty() && updateService != null)
            if (accountManager.getRefreshAccessToken() || !AccountManager.isRegistered(this))
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(
                    new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                // A failed token fetch is logged and dropped; the next resume or
                                // broadcast calls this method again.
                                Log.w("SplashActivity", "getInstanceId failed", task.getException());
                                return;
                            }
                            // Get new Instance ID token
                            String token = Objects.requireNonNull(task.getResult()).getToken();
                            updateService.startCloudRegistration(token);
                        }
                    }
                );
    }

    /**
     * A result of 0 means Play services is available. For a resolvable error, the stored GCM
     * warning flag lets the dialog appear only once across launches; an unresolvable error is only
     * logged.
     */
    private void checkPlayServices() {
        GoogleApiAvailability dialog = GoogleApiAvailability.getInstance();
        int errorCode = dialog.isGooglePlayServicesAvailable(SplashActivity.this);
        if (errorCode != 0) {
            if (dialog.isUserResolvableError(errorCode)) {
                if (!AccountManager.isGcmWarningShown(SplashActivity.this)) {
                    AccountManager.setGcmWarning(SplashActivity.this, true);
                    Dialog errorDialog = dialog.getErrorDialog(SplashActivity.this, errorCode, 9010);
                    errorDialog.show();
                }
            }
            else
                Log.i("SplashActivity", "This device does not have a compatible Google Play Services");
        }
    }

    /**
     * The final request of a login. It sends the credentials, the device model and the attestation
     * JWS, or an empty string after a failed attestation, and the outcome returns as an AUTH_READY
     * or error broadcast.
     */
    private void submitLogin(String attestationToken) {
        AccountManager accountManager = AccountManager.getInstance();
        String model = accountManager.getDeviceModel();
        TingUpdateService updateService = accountManager.getUpdateService();
        updateService.startAuth(username, password, model, attestationToken);
        markSafetyNetDone();
        clearError();
    }

    /**
     * The first request of both login paths. The service answers with AUTH_TOKEN_READY, which
     * leads to attestDevice.
     */
    private void requestTokenForUser() {
        TingUpdateService updateService = AccountManager.getInstance().getUpdateService();
        updateService.startTokenFetch(username);
        clearError();
    }

    /**
     * Uses the UTF-8 bytes of the client id as the nonce. Both the success and failure listeners
     * call submitLogin, so the login goes ahead whatever the attestation returns. Listeners tied
     * to this activity are dropped when it stops.
     */
    private void attestDevice() {
        AccountManager accountManager = AccountManager.getInstance();
        String apiKey = getString(R.string.google_api_key);
        String nonce = accountManager.getTingClientId();
        byte[] nonceData;
        try {
            // StandardCharsets arrived with API 19; before that the charset is named by string,
            // which is why the checked exception is caught.
            nonceData = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? nonce.getBytes(StandardCharsets.UTF_8) : nonce.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            showLoginForm();
            return;
        }
        Task<SafetyNetApi.AttestationResponse> task = SafetyNet.getClient(this).attest(nonceData, apiKey);
        task
            .addOnSuccessListener(this, new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                @Override
                public void onSuccess(SafetyNetApi.AttestationResponse response) {
                    // Indicates communication with the service was successful.
                    String jwsResult = response.getJwsResult();

                    submitLogin(jwsResult);
                }
            });
        task
            .addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    String errorMessage = e.getMessage();
                    if (e instanceof ApiException) {
                        // For an ApiException, the message is prefixed with the name of its status
                        // code, so the log shows which service status failed.
                        errorMessage = CommonStatusCodes.getStatusCodeString(((ApiException)e).getStatusCode()) + ": " + e.getMessage();
                    }
                    Log.d("SplashActivity", "SafetyNet error: " + errorMessage);
                    // After any attestation failure, the login continues with an empty attestation
                    // token.
                    submitLogin("");
                }
            });
        // Set as soon as the request is made, before either listener runs, so the biometric prompt
        // cannot reappear while attestation is pending.
        markSafetyNetDone();
    }

    /**
     * The button's progress state is the only record here that a login has started.
     */
    private boolean isLoginInProgress() {
        final ProgressButton loginButton = (ProgressButton) findViewById(R.id.btnLogin);
        return loginButton.isInProgress();
    }

    private void markSafetyNetDone() {
        safetyNetDone = true;
    }

    /**
     * Runs on every resume and on each configuration change, wiring new listeners to the freshly
     * found views and restoring the fields. It resets loginMode to NO_LOGIN, and
     * onConfigurationChanged puts the previous mode back.
     */
    private void setupLoginForm() {
        AccountManager accountManager = AccountManager.getInstance();
        final LinearLayout loginView = (LinearLayout) findViewById(R.id.llMDNDialogWrap);
        final ScrollView scrollLayout = (ScrollView) findViewById(R.id.scrlLayout);
        final TextInputEditText usernameEdit   = loginView.findViewById(R.id.editTingUsername);
        final TextInputEditText passwordEdit   = loginView.findViewById(R.id.editTingPassword);
        final ProgressButton loginButton = loginView.findViewById(R.id.btnLogin);
        final TextInputLayout usernameLayout   = loginView.findViewById(R.id.tilUsername);
        final TextInputLayout passwordLayout   = loginView.findViewById(R.id.tilPassword);
        TextView resetButton = loginView.findViewById(R.id.btnResetPw);

        // Gaining focus clears an error once the value is valid. Losing focus with an invalid
        // value shows the error and scrolls down so it is visible.
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (isUsernameValid())
                        clearInputError(usernameLayout, R.id.editTingUsername);
                } else {
                    if (isUsernameValid())
                        clearInputError(usernameLayout, R.id.editTingUsername);
                    else {
                        setInputBackground(usernameLayout, R.id.editTingUsername);
                        showInputError(usernameLayout, R.id.editTingUsername, getString(R.string.error_invalid_email_brief));
                        scrollLayout.smoothScrollTo(0, scrollLayout.getBottom());
                    }
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (isPasswordValid())
                        clearInputError(passwordLayout, R.id.editTingPassword);
                } else  {
                    if (isPasswordValid())
                        clearInputError(passwordLayout, R.id.editTingPassword);
                    else {
                        setInputBackground(passwordLayout, R.id.editTingPassword);
                        showInputError(passwordLayout, R.id.editTingPassword, getString(R.string.error_password_invalid));
                        scrollLayout.smoothScrollTo(0, scrollLayout.getBottom());
                    }
                }
            }
        });

        // One watcher on both fields re-reads both after any edit, so an edit to either field
        // refreshes both stored values.
        TextWatcher afterTextChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (usernameEdit.getText() != null)
                    username = usernameEdit.getText().toString().replaceAll("\\s+","");
                if (passwordEdit.getText() != null)
                    password = passwordEdit.getText().toString().replaceAll("\\s+","");
            }
        };

        usernameEdit.addTextChangedListener(afterTextChangedListener);
        passwordEdit.addTextChangedListener(afterTextChangedListener);

        // The in-memory username wins, then the stored one. setText fires the watcher, which
        // stores the text again with whitespace stripped.
        if (!TextUtils.isEmpty(username))
            usernameEdit.setText(username);
        else if (accountManager.hasUsername(activity)) {
            username = accountManager.getUsername(activity);
            usernameEdit.setText(username);
        }
        passwordEdit.setText(password);
        loginMode = LoginMode.NO_LOGIN;

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean cancel = false;

                // Both checks run before deciding, so both field errors can appear at once.
                if (!isUsernameValid()) {
                    showInputError(usernameLayout, R.id.editTingUsername, getString(R.string.error_invalid_email_brief));
                    cancel = true;
                }

                if (!isPasswordValid()) {
                    showInputError(passwordLayout, R.id.editTingPassword, getString(R.string.error_password_invalid));
                    cancel = true;
                }

                if (!cancel) {
                    loginMode = LoginMode.TING_LOGIN;
                    accountManager.savePreferences(activity);
                    // The button in progress blocks showBiometricPrompt until the login ends or
                    // showGlobalError restores it.
                    loginButton.showProgress();
                    hideKeyboard(passwordEdit);
                    requestTokenForUser();
                }
            }
        });

        // Reads the raw field text, without stripping whitespace. ForgotPasswordActivity is opened
        // with request code 2, and onActivityResult writes any returned username back into the
        // field.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (usernameEdit.getText() == null)
                    return;
                username = usernameEdit.getText().toString();
                accountManager.savePreferences(activity);
                hideKeyboard(passwordEdit);
                Intent passwordResetIntent = new Intent(activity, ForgotPasswordActivity.class).putExtra("username", username);
                startActivityForResult(passwordResetIntent, 2);
            }
        });
    }

    /**
     * The prompt is offered only when no login is in progress, the account is not dirty,
     * attestation has not started in this activity, credentials are saved and biometrics are
     * supported. Its outcome arrives through the listener methods below.
     */
    private void showBiometricPrompt() {
        AccountManager accountManager = AccountManager.getInstance();
        if (!isLoginInProgress() && !accountManager.isDirty()
                && !safetyNetDone && accountManager.hasSavedCredentials(activity)) {

            if (BiometricSupport.isBiometricSupported(activity)) {
                BiometricPromptHelper.Builder fingerprintHelperBuilder = new BiometricPromptHelper.Builder(SplashActivity.this);
                fingerprintHelperBuilder.setSubtitle(getString(R.string.biometric_subtitle));
                fingerprintHelperBuilder.setStatus(getString(R.string.biometric_status));
                fingerprintHelperBuilder.setNegativeButtonText(getString(R.string.biometric_negative_button_text));

                biometricPrompt = fingerprintHelperBuilder.build();
                biometricPrompt.show(SplashActivity.this);
            }
        }
    }

    @Override
    public void onAuthenticationFailed() {
    }

    @Override
    public void onAuthenticationInternalError(String errString) {
        // Like the other setup failures below, this only closes the prompt and leaves the password
        // form usable.
        cancelBiometric();
    }

    @Override
    public void onAuthenticationError(int code, CharSequence error) {
        // An authentication error only shows a toast; the prompt is left to the helper.
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSdkNotSupported() {
        cancelBiometric();
    }

    @Override
    public void onHardwareNotSupported() {
        cancelBiometric();
    }

    @Override
    public void onAuthenticationHelp(int code, CharSequence error) {
    }

    @Override
    public void onNoFingerprintsEnrolled() {
        cancelBiometric();
    }

    @Override
    public void onAuthenticationCancelled() {
    }

    @Override
    public void onPermissionNotGranted() {
        cancelBiometric();
    }

    @Override
    public void onProviderInstallFailed(int code, Intent data) {
        GoogleApiAvailability dialog = GoogleApiAvailability.getInstance();
        if (dialog.isUserResolvableError(code) && !playServicesPrompted) {
            // The dialog is shown only for codes that isUserResolvableError() accepts and only once. Any other case
            // goes straight to onPlayServicesDismissed, the same path a cancelled dialog takes.
            dialog.showErrorDialogFragment(this, code, 1, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onPlayServicesDismissed();
                }
            });
            playServicesPrompted = true;
        }
        else
            onPlayServicesDismissed();
    }

    private void onPlayServicesDismissed() {

    }
    @Override
    public void onProviderInstalled() {
    }

    /**
     * The cipher from the prompt decrypts the stored credentials. A ServiceException shows a toast
     * and stops, leaving the form unchanged.
     */
    @Override
    public void onAuthenticationSuccessful(Cipher cipher) {
        AccountManager accountManager = AccountManager.getInstance();
        HashMap<String,String> credentials;

        try {
            credentials = accountManager.getCredentials(activity, cipher);
        } catch (ServiceException ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        // The stored map uses the keys "email" and "password". The login then follows the same
        // path as the button, except that it is tagged BIOMETRIC.
        username = credentials.get("email");
        password = credentials.get("password");
        loginMode = LoginMode.BIOMETRIC;
        // Only puts the button into progress, which also makes isLoginInProgress true.
        setLoadingState(true);
        requestTokenForUser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 comes from the Play services resolution dialog and code 2 from
        // ForgotPasswordActivity.
        if (requestCode == 1)
        {
            returnedFromSetup = true;
        }
        else if (requestCode == 2) {
            if (data != null && data.getStringExtra("username") != null) {
                final TextInputLayout usernameLayout = (TextInputLayout) findViewById(R.id.tilUsername);
                final TextInputEditText usernameEdit   = usernameLayout.findViewById(R.id.editTingUsername);
                usernameEdit.setText(data.getStringExtra("username"));
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The layout is inflated again and the form set up on it, keeping the login under way. The
        // form is shown again only while no login is under way.
        LoginMode mode = loginMode;
        // Inflating the layout again discards the old views and their listeners, so setupLoginForm
        // must run after it.
        setContentView(R.layout.splash_screen);
        setupLoginForm();
        loginMode = mode;
        if (loginMode == LoginMode.NO_LOGIN)
            showLoginForm();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
        {
            ProviderInstaller.installIfNeededAsync(this, this);
        }
        AccountManager accountManager = AccountManager.getInstance();
        TingUpdateService updateService = accountManager.getUpdateService();
        if (accountManager.isDirty() && updateService != null && updateService.getDefaultPage() != null) {
            fetchFirebaseToken();
            Intent myTingPageIntent = new Intent(this, MyTingActivity.class);
            myTingPageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myTingPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myTingPageIntent);
            finish();
        }
        accountManager.loadPreferences(this);
        setContentView(R.layout.splash_screen);
        Intent intent = new Intent(this, TingUpdateService.class);
        Intent starter = getIntent();

        // ACTION_NO_PRELOAD is set when re-authorizing, on a fresh start, or when no salt or
        // access id is stored; otherwise the service starts without the flag.
        if (starter.getBooleanExtra("reAuthorize", false))
            intent.putExtra("com.ixderex.dashboard.ACTION_NO_PRELOAD", true);
        else if (starter.getBooleanExtra("freshStart", false))
            intent.putExtra("com.ixderex.dashboard.ACTION_NO_PRELOAD", true);
        else if (accountManager.getSecretSalt().isEmpty() || accountManager.getAccessId().isEmpty())
            intent.putExtra("com.ixderex.dashboard.ACTION_NO_PRELOAD", true);

        startService(intent);
        // Paired with unbindUpdateService in onDestroy.
        accountManager.bindUpdateService(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (warningDialog != null && warningDialog.isShowing())
            warningDialog.dismiss();
        AccountManager.getInstance().unbindUpdateService(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        cancelBiometric();
        // Paired with the registration in onResume, so each resume registers the receiver exactly
        // once.
        this.unregisterReceiver(this.authReceiver);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Retries the provider install only after the Play services dialog returned a result.
        if (returnedFromSetup)
            ProviderInstaller.installIfNeededAsync(this, this);

        returnedFromSetup = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notice cannot be cancelled; its button only closes it. It appears on each resume
        // while both conditions hold.
        if (DashboardApplication.isPastFebruary17() && !DashboardApplication.isShutdownNoticeDismissed()) {
            // The notice still open from before this resume is replaced, so onDestroy can dismiss it.
            if (warningDialog != null && warningDialog.isShowing())
                warningDialog.dismiss();
            warningDialog = ErrorDialog.createTitledBuilder(activity, null, R.drawable.warning, "App will not be available after February 28. Please use website.").setCancelable(false).setPositiveButton(getString(R.string.btnOk), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // nothing to do ...
                }
            })
            .create();
            warningDialog.setInverseBackgroundForced(true);
            warningDialog.show();
        }

        AccountManager accountManager = AccountManager.getInstance();
        trackScreen(getString(R.string.firebase_login_screen));

        IntentFilter intentFilter = new IntentFilter("com.ixderex.dashboard.AUTH_READY");
        intentFilter.addAction("com.ixderex.dashboard.AUTH_TOKEN_READY");
        intentFilter.addAction("com.ixderex.dashboard.NEW_PASSWORD_SENT");
        intentFilter.addAction("com.ixderex.dashboard.USAGE_READY");
        // The receiver is not exported, so only broadcasts from inside the app reach it; API 33
        // and later take the flag directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            this.registerReceiver(this.authReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            ContextCompat.registerReceiver(this, this.authReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        checkPlayServices();
        fetchFirebaseToken();
        // On resumes after the first, a stored access id and a loaded default page send the user
        // to UsageActivity and end this activity.
        if (!accountManager.getAccessId().isEmpty() && !firstResume) {
            TingUpdateService updateService = accountManager.getUpdateService();
            if (updateService != null && updateService.getDefaultPage() != null) {
                Intent intent = new Intent(activity, UsageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                return;
            }
        }
        setupLoginForm();
        // Without a stored salt or access id the form is shown. Otherwise the splash stays while
        // the service authenticates and broadcasts.
        if (accountManager.getSecretSalt().isEmpty() || accountManager.getAccessId().isEmpty())
            showLoginForm();
        firstResume = false;
    }

    /**
     * Besides showing the message, this takes the form out of its loading state and logs the error
     * under the login screen name.
     */
    public void showGlobalError(String error) {
        TextView errorView = (TextView) findViewById(R.id.txtGlobalError);
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
        setLoadingState(false);
        logErrorEvent(getString(R.string.firebase_login_screen), error);
    }

    /**
     * Called as each login request is sent, so a message from an earlier attempt disappears.
     */
    public void clearError() {
        TextView errorView = (TextView) findViewById(R.id.txtGlobalError);
        errorView.setText("");
        errorView.setVisibility(View.GONE);
    }
}
