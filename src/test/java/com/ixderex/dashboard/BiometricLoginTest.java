/*
 * Starts the app from its launcher intent with credentials already saved, then answers
 * Robolectric's shadow fingerprint prompt. A cancel error must leave the login form showing and
 * start no sign-in; a success must open the dashboard with an access id.
 */
package com.ixderex.dashboard;

import android.app.Application;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.view.View;

import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.redesign.activity.MyTingActivity;
import com.ixderex.dashboard.start.Host;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * J3: sign in with a fingerprint from the login screen, with the credentials a previous login
 * saved. The cancel path runs first: the app's singletons live the process long (one per class)
 * and a sign-in leaves a live session, which keeps the prompt away.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BiometricLoginTest {

    @Test
    public void cancelLeavesTheForm() {
        SplashActivity splash = launchWithSavedCredentials();
        // The prompt appears on its own, because the launch found credentials to unlock.
        assertNotNull("no fingerprint prompt", ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Fingerprint operation cancelled by user.");
        // The condition never holds, so this only gives the error's toast and view updates time to
        // run.
        Host.runUntil(() -> false, 500);

        assertEquals("Fingerprint operation cancelled by user.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.llMDNDialogWrap).getVisibility());
        // A null client id shows that the cancel did not start a sign-in.
        assertNull(AccountManager.getInstance().getTingClientId()); // no sign-in started
    }

    @Test
    public void fingerprintSignsInWithTheSavedCredentials() {
        launchWithSavedCredentials();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // Session.next fails unless the dashboard is the next activity started.
        Session.next(MyTingActivity.class);
        assertFalse(AccountManager.getInstance().getAccessId().isEmpty());
    }

    /**
     * The app's start after a previous password login, which saved the credentials under the
     * device's key (as AuthTask does) and has since ended: the login screen offers the fingerprint.
     */
    private static SplashActivity launchWithSavedCredentials() {
        // The host is booted and reset first, so a live session from an earlier test cannot keep
        // the prompt away.
        Host.boot().reset();
        Application app = RuntimeEnvironment.getApplication();
        try {
            AccountManager.getInstance().saveCredentials(app, Session.EMAIL, Session.PASSWORD);
        } catch (Exception e) {
            // saveCredentials declares a checked exception. Wrapping it keeps this helper free of
            // a throws clause and fails the test.
            throw new AssertionError(e);
        }
        // The launcher intent starts the app the same way a tap on its icon would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // 300 ms lets the splash screen show its prompt before the test answers it.
        Host.runUntil(() -> false, 300);
        return splash;
    }
}
