/*
 * A Robolectric shadow of BiometricPrompt for API 30 and up. It wraps the caller's callback before
 * passing it to ShadowBiometricPrompt.authenticate. Error, help and failure events go straight
 * through. On success, the shadow's own result is replaced with a new AuthenticationResult built
 * by reflection around the CryptoObject that was given to authenticate, so getCryptoObject returns
 * it.
 */
package com.ixderex.dashboard.start;

import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Executor;

/**
 * The device's biometric prompt: Robolectric's shadow, plus what a device does and the shadow
 * leaves out: a prompt started with a CryptoObject hands that CryptoObject (its cipher now
 * unlocked) back in the success result. A touch of the sensor is played with the shadow's
 * authenticateCurrentSession... methods. Registered in robolectric.properties.
 */
@Implements(value = BiometricPrompt.class, minSdk = Build.VERSION_CODES.R)
public class DeviceBiometricPrompt extends ShadowBiometricPrompt {

    @Implementation
    @Override
    protected void authenticate(final BiometricPrompt.CryptoObject crypto, CancellationSignal cancel,
            Executor executor, final BiometricPrompt.AuthenticationCallback callback) {
        // The shadow stores and later invokes this wrapper; the caller's callback is reached only
        // through it.
        super.authenticate(crypto, cancel, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callback.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                callback.onAuthenticationHelp(helpCode, helpString);
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // The incoming result is discarded. ReflectionHelpers picks the constructor by the
                // parameter types listed, a CryptoObject and an int result type.
                callback.onAuthenticationSucceeded(ReflectionHelpers.callConstructor(
                        BiometricPrompt.AuthenticationResult.class,
                        ClassParameter.from(BiometricPrompt.CryptoObject.class, crypto),
                        ClassParameter.from(int.class,
                                BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)));
            }
        });
    }
}
