/*
 * Tests the forgot-password screen reached from the login form's reset link. The first test
 * carries the typed e-mail to the reset screen and sends the request to the backend. It then
 * confirms that the server flagged the account, and that the e-mail comes back to the login form
 * as the activity's result. The second test checks that an invalid address is stopped at the field
 * check and never leaves the form.
 */
package com.ixderex.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixderex.dashboard.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: forgot password, from the login form's reset link and back to the form. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void requestsAResetAndHandsTheUsernameBack() throws Exception {
        SplashActivity splash = Session.launch();
        ((EditText) splash.findViewById(R.id.editTingUsername)).setText(Session.EMAIL);
        splash.findViewById(R.id.btnResetPw).performClick();
        ForgotPasswordActivity forgot = Session.next(ForgotPasswordActivity.class);
        assertEquals(Session.EMAIL, Session.text(forgot, R.id.editTingUsername));

        forgot.findViewById(R.id.btnReset).performClick();
        View confirmation = forgot.findViewById(R.id.llResetConfirmation);
        // The request goes to the backend, so up to 15 s is allowed for the confirmation panel to
        // appear.
        assertTrue(Host.runUntil(() -> confirmation.getVisibility() == View.VISIBLE, 15000));
        assertEquals(forgot.getString(R.string.password_reset_confirmation), Session.text(forgot, R.id.txtResetTitle));
        // Reads the account back from the test backend, to prove the request reached the server
        // and did not only change the screen.
        assertTrue(BackendServer.start().account(Session.EMAIL).getBoolean("password_reset_requested"));

        forgot.findViewById(R.id.btnBackToLogin).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
        // receiveResult needs the intent the result answers; this one names the reset screen, as
        // the original start did.
        Intent started = new Intent(splash, ForgotPasswordActivity.class);
        // Delivers the reset screen's result intent to the login screen, which must then copy the
        // e-mail back into its username field.
        shadowOf(splash).receiveResult(started, Activity.RESULT_OK, shadowOf(forgot).getResultIntent());
        assertEquals(Session.EMAIL, Session.text(splash, R.id.editTingUsername));
    }

    @Test
    public void aBadEmailIsNotSent() {
        SplashActivity splash = Session.launch();
        ((EditText) splash.findViewById(R.id.editTingUsername)).setText("nobody");
        splash.findViewById(R.id.btnResetPw).performClick();
        ForgotPasswordActivity forgot = Session.next(ForgotPasswordActivity.class);
        forgot.findViewById(R.id.btnReset).performClick();
        // A fixed 200 ms pause, because a check that fails locally gives no network answer to wait
        // on.
        Host.runUntil(() -> false, 200);
        assertEquals(forgot.getString(R.string.error_invalid_email_brief),
                ((android.widget.TextView) forgot.findViewById(R.id.tilUsername).findViewById(R.id.txtError)).getText().toString());
        // The form staying visible shows that the request was not treated as sent.
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.llResetForm).getVisibility());
    }
}
