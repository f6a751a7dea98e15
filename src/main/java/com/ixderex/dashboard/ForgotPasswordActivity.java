/*
 * Collects an email address, checks it with EmailValidator and asks the update service to send a
 * password reset. When the result broadcast arrives, the form is swapped for a confirmation panel.
 * The email field is shared state: onCreate seeds it from the launching intent or saved state, a
 * text watcher keeps it in step with typing, submitReset reads it, and the back-to-login button
 * returns it to the caller as the username result. onResume registers the receiver and wires the
 * views, and onPause unregisters it, so results are handled only between those two calls. Failures
 * open a dialog whose retry calls submitReset again.
 */
package com.ixderex.dashboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixderex.dashboard.biometric.EmailValidator;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.service.TingUpdateService;
import com.ixderex.dashboard.view.ProgressButton;

import java.net.HttpURLConnection;

/**
 * This screen provides a way for the user to reset their password if they have forgotten it.
 *
 */
public class ForgotPasswordActivity extends TingBaseActivity {
    /**
     * Last typed or submitted address; null when the launching intent has no username extra.
     */
    private String email;
    /**
     * Handles the reset result. The button spinner is stopped first, so the button is usable again
     * whether the request succeeded or failed.
     */
    private BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TingUpdateService service = AccountManager.getInstance().getUpdateService();

            stopResetProgress();

            // A missing service counts as an error even without an error extra; errorCode then
            // defaults to 0, so the generic service message is shown.
            if (intent.hasExtra("error") || service == null) {
                // HTTP 401 means the session is no longer accepted, so the splash screen is opened
                // with reAuthorize set instead of showing a dialog.
                if (intent.getIntExtra("errorCode", 0) == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    Intent myIntent = new Intent(activity, SplashActivity.class);

                    myIntent.putExtra("reAuthorize", true);

                    startActivity(myIntent);
                } else {
                    String error = intent.getStringExtra("error");

                    if ((error == null) || error.isEmpty()) {
                        error = context.getString(R.string.error_service);
                    }

                    showError(error);
                }
            } else {
                // getAction can return null, so it is replaced with an empty string before
                // comparing; only NEW_PASSWORD_SENT, the one action the filter registers, shows
                // the confirmation.
                String action = intent.getAction() != null ? intent.getAction() : "";

                if (action.equals("com.ixderex.dashboard.NEW_PASSWORD_SENT")) {
                    showConfirmation();
                }
            }
        }
    };

    /**
     * Looks up the form views and attaches their listeners; it runs from onResume, so each resume
     * puts the current email back into the field.
     */
    private void setupViews() {
        final TextInputLayout layout = (TextInputLayout) findViewById(R.id.tilUsername);
        final TextInputEditText input = (TextInputEditText) layout.findViewById(R.id.editTingUsername);
        final ProgressButton resetButton = (ProgressButton) findViewById(R.id.btnReset);
        final Button helpButton = (Button) findViewById(R.id.btnHelp);
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (input.getText() != null) {
                    email = input.getText().toString().replaceAll("\\s+", "");
                }
            }
        };

        // A null email leaves the field empty.
        input.setText(email);
        input.addTextChangedListener(watcher);
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus only ever clears the error, so the user is not flagged before
                // typing; losing focus with an empty or invalid address shows the brief error and
                // highlights the field.
                if (hasFocus) {
                    // Gained focus. Just clear the background and error if we have a valid email.
                    if (hasValidEmail()) {
                        clearInputError(layout, R.id.editTingUsername);
                    }
                } else if (hasValidEmail()) {
                    clearInputError(layout, R.id.editTingUsername);
                } else {
                    // Not valid. Show the error message.
                    setInputBackground(layout, R.id.editTingUsername);
                    showInputError(layout, R.id.editTingUsername, getString(R.string.error_invalid_email_brief));
                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                // The spinner stays up until submitReset stops it on a local failure or
                // resetReceiver stops it when the service answers.
                resetButton.showProgress();

                submitReset();
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help page opens in whatever app handles a VIEW intent for the URL from
                // AccountManager.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AccountManager.getHelpUrl()));

                startActivity(myIntent);
            }
        });
    }

    private void stopResetProgress() {
        ProgressButton resetButton = (ProgressButton) findViewById(R.id.btnReset);

        resetButton.showButton();
    }

    /**
     * Reads the field text into email as typed, without the watcher's whitespace stripping, and
     * validates it; an invalid address shows the inline error and restores the button, while a
     * valid one goes to the update service.
     */
    private void submitReset() {
        TextInputLayout layout = (TextInputLayout) findViewById(R.id.tilUsername);
        TextInputEditText input = layout.findViewById(R.id.editTingUsername);
        ProgressButton resetButton = (ProgressButton) findViewById(R.id.btnReset);

        // A null Editable is treated as an invalid address, and the button comes back from its
        // progress state.
        if (input.getText() == null) {
            showInputError(layout, R.id.editTingUsername, getString(R.string.error_invalid_email_brief));
            stopResetProgress();

            return;
        }

        email = input.getText().toString();

        if (EmailValidator.isValidEmail(email)) {
            clearInputError(layout, R.id.editTingUsername);

            TingUpdateService service = AccountManager.getInstance().getUpdateService();

            // With no service yet, it is started and bound, then looked up again before the
            // request. Binding completes later, so until then the error dialog offers a retry.
            if (service == null) {
                Bundle initArgs = new Bundle();

                // Starts the refresh service with the NO_PRELOAD action and empty arguments, then
                // binds to it and hands the bind result to setUnbindOnPause.
                startRefreshService("com.ixderex.dashboard.ACTION_NO_PRELOAD", initArgs);
                setUnbindOnPause(AccountManager.getInstance().bindUpdateService(this));

                service = AccountManager.getInstance().getUpdateService();
                if (service == null) {
                    stopResetProgress();
                    showError(getString(R.string.error_service));
                    return;
                }
            }

            // The outcome comes back later as a broadcast handled by resetReceiver.
            service.startPasswordReset(email);
        } else {
            showInputError(layout, R.id.editTingUsername, getString(R.string.error_invalid_email_brief));
            stopResetProgress();
        }
    }

    /**
     * True only for a non-null, non-empty email that EmailValidator accepts.
     */
    private boolean hasValidEmail() {
        return ((email != null) && (email.length() > 0) && (EmailValidator.isValidEmail(email)));
    }

    /**
     * Shows an error message, providing the option to retry.
     *
     * @param error The error message to show.
     */
    public void showError(String error) {
        // Retry reruns submitReset, which rereads the field and may start and bind the service
        // again.
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                submitReset();
                return true;
            }
        };

        showAlert(activity, getString(R.string.warning), error, callback, true);

        // The same message is recorded as an error event under the forgot-password screen name.
        logErrorEvent(getString(R.string.firebase_forgot_password), error);
    }

    /**
     * Shows the confirmation message.
     */
    public void showConfirmation() {
        // Hides the form, shows the confirmation panel and changes the title. The back-to-login
        // listener reads email when tapped, so the caller gets the address last submitted or
        // typed.
        LinearLayout linearFormView = (LinearLayout) findViewById(R.id.llResetForm);
        LinearLayout linearConfirmView = (LinearLayout) findViewById(R.id.llResetConfirmation);
        TextView useTitle = (TextView) findViewById(R.id.txtResetTitle);
        TextView tryAgain = (TextView) findViewById(R.id.txtTryAgain);
        Button backToLogin = (Button) findViewById(R.id.btnBackToLogin);

        useTitle.setText(getString(R.string.password_reset_confirmation));
        linearFormView.setVisibility(View.GONE);
        linearConfirmView.setVisibility(View.VISIBLE);
        backToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Success. Return the most recent username as a successful result to the calling activity.
                Intent result = new Intent();

                // The result uses the same username key the caller passes in the launching intent.
                result.putExtra("username", email);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only swaps the panels back; the field keeps its text, so the user can correct it
                // and submit again.
                showResetForm();
            }
        });
    }

    /**
     * Reverses showConfirmation: restores the forgot-password title, shows the form and hides the
     * confirmation panel.
     */
    public void showResetForm() {
        LinearLayout linearFormView = (LinearLayout) findViewById(R.id.llResetForm);
        LinearLayout linearConfirmView = (LinearLayout) findViewById(R.id.llResetConfirmation);
        TextView useTitle = (TextView) findViewById(R.id.txtResetTitle);

        useTitle.setText(getString(R.string.forgot_your_password));

        linearFormView.setVisibility(View.VISIBLE);
        linearConfirmView.setVisibility(View.GONE);
    }

    public void restoreState(Bundle savedInstanceState) {
        // Bundle.getString returns the empty default both when the key is missing and when a null
        // email was saved.
        email = savedInstanceState.getString("username", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);

        // On a fresh start the address comes from the launching intent; on recreation it comes
        // from the saved state.
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            email = intent.getStringExtra("username");
        } else {
            restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so no result is delivered while the screen is
        // paused.
        unregisterReceiver(resetReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        trackScreen(getString(R.string.firebase_forgot_password));

        IntentFilter filter = new IntentFilter("com.ixderex.dashboard.NEW_PASSWORD_SENT");

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside the app.
        ContextCompat.registerReceiver(this, resetReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Views are wired after the receiver is registered, so a result arriving right after a
        // submit is caught.
        setupViews();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saves email under the same key that restoreState reads.
        savedInstanceState.putString("username", email);
    }
}
