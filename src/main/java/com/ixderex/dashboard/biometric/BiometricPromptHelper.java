/*
 * Shows a fingerprint prompt whose success unlocks a decryption cipher for the stored key pair's
 * private key. The Builder gathers the activity, the app-label title and the optional texts. show
 * then runs the device checks, wraps the caller's BiometricPromptListener in an AuthResultHandler,
 * and starts either the platform prompt (Android P and up) or the inherited authenticate path.
 * cancel stops whichever of the two is running, so it belongs after show.
 */
package com.ixderex.dashboard.biometric;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import com.ixderex.dashboard.error.ServiceException;

import java.security.InvalidKeyException;
import java.security.KeyPair;

import javax.crypto.Cipher;

/**
 * Fingerprint prompt that unlocks the stored key pair's private key. From Android P it shows the
 * platform BiometricPrompt; below, it listens through BiometricAuthenticator and shows the bottom
 * sheet. Every outcome goes to the BiometricPromptListener passed to show.
 */
public class BiometricPromptHelper extends BiometricAuthenticator {

  /**
   * Events of one authentication, from either the platform prompt (through BiometricCallback) or
   * the fingerprint listener and its bottom sheet.
   */
  public interface AuthResultHandler {
    void onError(int errorCode, CharSequence error);

    void onFailed();

    void onHelp(int helpCode, CharSequence help);

    void onSucceeded(Cipher cipher);

    void onException(String error);

    void onCancel();
  }

  /**
   * Signal of the latest platform prompt; each showBiometricPrompt run replaces it, and it stays
   * null until the first run, which only happens on Android P and up.
   */
  private CancellationSignal promptCancellation;

  /**
   * Only Builder.build calls this; the builder's status becomes the inherited description, shown
   * under the title by both prompt paths.
   */
  private BiometricPromptHelper(Builder builder) {
    context = builder.activity;
    title = builder.title;
    subtitle = builder.subtitle;
    description = builder.status;
    negativeText = builder.negativeButtonText;
  }

  /**
   * Checks the device, then starts the prompt. A device that cannot take a fingerprint is reported
   * through the matching callback method and no prompt is shown.
   */
  public void show(final BiometricPromptListener callback) {
    // The checks run from broadest to narrowest and stop at the first failure, so exactly one
    // callback fires: a device with hardware but no enrolled finger gets onNoFingerprintsEnrolled
    // and is never asked about the permission.
    if (!BiometricSupport.isMarshmallowOrAbove()) {
      callback.onSdkNotSupported();
      return;
    }
    if (!BiometricSupport.isFingerprintHardwarePresent(context)) {
      callback.onHardwareNotSupported();
      return;
    }
    if (!BiometricSupport.hasEnrolledFingerprints(context)) {
      callback.onNoFingerprintsEnrolled();
      return;
    }
    if (!BiometricSupport.hasFingerprintPermission(context)) {
      callback.onPermissionNotGranted();
      return;
    }

    // One adapter serves both paths, so the listener gets the same method whichever prompt runs;
    // each handler event maps to exactly one listener method.
    AuthResultHandler handler = new AuthResultHandler() {
      @Override
      public void onError(int errorCode, CharSequence error) {
        callback.onAuthenticationError(errorCode, error);
      }

      @Override
      public void onFailed() {
        callback.onAuthenticationFailed();
      }

      @Override
      public void onHelp(int helpCode, CharSequence help) {
        callback.onAuthenticationHelp(helpCode, help);
      }

      @Override
      public void onSucceeded(Cipher cipher) {
        callback.onAuthenticationSuccessful(cipher);
      }

      @Override
      public void onException(String error) {
        callback.onAuthenticationInternalError(error);
      }

      @Override
      public void onCancel() {
        callback.onAuthenticationCancelled();
      }
    };

    if (BiometricSupport.isAndroidP()) {
      showBiometricPrompt(handler);
    } else {
      authenticate(handler);
    }
  }

  /**
   * Stops a running prompt. Does nothing when none is running.
   */
  public void cancel() {
    // An already cancelled signal is left alone; cancelAuthentication still runs, since the helper
    // keeps no record of which path started.
    if (promptCancellation != null && !promptCancellation.isCanceled()) {
      promptCancellation.cancel();
    }
    cancelAuthentication();
  }

  @TargetApi(Build.VERSION_CODES.P)
  private void showBiometricPrompt(final AuthResultHandler handler) {
    try {
      KeyStoreHelper ksh = new KeyStoreHelper();
      // The cipher is initialised with the private key before the prompt, and the CryptoObject
      // below ties the authentication to it, so the cipher passed to onSucceeded is the one to
      // decrypt with.
      Cipher cipher = ksh.createCipher();
      KeyPair keyPair = ksh.getOrCreateKeyPair(context, true);
      cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

      BiometricPrompt prompt = new BiometricPrompt.Builder(context)
          .setTitle(title)
          .setSubtitle(subtitle)
          .setDescription(description)
          .setNegativeButton(negativeText, context.getMainExecutor(),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                  // The negative button ends as onCancel, which reaches the listener as
                  // onAuthenticationCancelled, not as an error.
                  handler.onCancel();
                }
              })
          .build();

      // A fresh signal for each run, so cancel reaches this prompt and not an earlier one.
      promptCancellation = new CancellationSignal();
      prompt.authenticate(new BiometricPrompt.CryptoObject(cipher), promptCancellation,
          context.getMainExecutor(), new BiometricCallback(handler));
    } catch (InvalidKeyException e) {
      // Either failure happens before authenticate, so no prompt is shown and promptCancellation
      // keeps its earlier value; a ServiceException keeps its own code on the onError path.
      handler.onException(e.getMessage());
    } catch (ServiceException e) {
      handler.onError(e.getCode(), e.getMessage());
    }
  }

  /**
   * Only the activity is required; subtitle, status and negative text stay null unless set.
   */
  public static class Builder {
    private final Activity activity;
    private final String title;
    private String subtitle;
    private String status;
    private String negativeButtonText;

    /**
     * The prompt's title is the app's name.
     */
    public Builder(Activity activity) {
      this.activity = activity;
      this.title = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    public Builder setSubtitle(String subtitle) {
      this.subtitle = subtitle;
      return this;
    }

    /**
     * The line that tells the user what to do, e.g. to touch the sensor.
     */
    public Builder setStatus(String status) {
      this.status = status;
      return this;
    }

    public Builder setNegativeButtonText(String negativeButtonText) {
      this.negativeButtonText = negativeButtonText;
      return this;
    }

    /**
     * Each call makes a new helper from the builder's current values.
     */
    public BiometricPromptHelper build() {
      return new BiometricPromptHelper(this);
    }
  }
}
