/*
 * Adapts the platform BiometricPrompt callbacks to an AuthResultHandler, passing error, failure
 * and help events through with their codes and text unchanged.
 */
package com.ixderex.dashboard.biometric;

import android.hardware.biometrics.BiometricPrompt;

import javax.crypto.Cipher;

public class BiometricCallback extends BiometricPrompt.AuthenticationCallback {

  private BiometricPromptHelper.AuthResultHandler callback;

  BiometricCallback(BiometricPromptHelper.AuthResultHandler callback) {
    this.callback = callback;
  }

  @Override
  public void onAuthenticationError(int errorCode, CharSequence errString) {
    super.onAuthenticationError(errorCode, errString);
    callback.onError(errorCode, errString);
  }

  @Override
  public void onAuthenticationFailed() {
    super.onAuthenticationFailed();
    callback.onFailed();
  }

  @Override
  public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    super.onAuthenticationHelp(helpCode, helpString);
    callback.onHelp(helpCode, helpString);
  }

  @Override
  public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
    super.onAuthenticationSucceeded(result);
    // getCryptoObject is null when the prompt was started without a CryptoObject, so success here
    // relies on the caller having supplied one.
    Cipher cipher = result.getCryptoObject().getCipher();
    callback.onSucceeded(cipher);
  }
}
