/*
 * Runs a fingerprint check with FingerprintManagerCompat and shows an ActionBottomSheet while it
 * listens. authenticate gets an RSA cipher from KeyStoreHelper and initialises it for decryption
 * with the stored private key. It wraps that cipher in a CryptoObject and starts listening. Error,
 * failure and help events put their text on the sheet's status line and are forwarded to the
 * AuthResultHandler. Success closes the sheet and hands over the now-authorised cipher. The dialog
 * and cancellation signal are kept in fields so cancelAuthentication can stop the current attempt.
 */
package com.ixderex.dashboard.biometric;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.ui.ActionBottomSheet;

import java.security.InvalidKeyException;
import java.security.KeyPair;

import javax.crypto.Cipher;

@TargetApi(Build.VERSION_CODES.M)
public class BiometricAuthenticator {

  protected Context context;

  protected String title;
  protected String subtitle;
  protected String description;
  protected String negativeText;
  protected String confirmText;

  /**
   * Null until the first showDialog; each authenticate call replaces it with a new sheet.
   */
  private ActionBottomSheet dialog;
  private CancellationSignal cancellationSignal;

  private void dismissDialog() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  private void showDialog(BiometricPromptHelper.AuthResultHandler cb) {
    dialog = new ActionBottomSheet(context, cb);
    dialog.setTitle(title);
    dialog.setSubtitle(subtitle);
    // The sheet's description slot shows confirmText and its status line starts with description;
    // setDialogMessage later overwrites that status.
    dialog.setDescription(confirmText);
    dialog.setStatus(description);
    dialog.setCancelText(negativeText);
    dialog.show();
  }

  /**
   * Listening starts before showDialog runs, so a callback can arrive while no dialog exists yet;
   * the null check covers that.
   */
  private void setDialogMessage(String message) {
    if (dialog != null) {
      dialog.setStatus(message);
    }
  }

  /**
   * Stops fingerprint listening and closes the dialog, if either is running.
   */
  void cancelAuthentication() {
    // The signal is null if authenticate never ran, and the isCanceled check avoids cancelling the
    // same attempt twice.
    if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
      cancellationSignal.cancel();
    }
    dismissDialog();
  }

  void authenticate(BiometricPromptHelper.AuthResultHandler cb) {
    try {
      KeyStoreHelper ksh = new KeyStoreHelper();
      Cipher cipher = ksh.createCipher();
      // Passing true only matters when the pair has to be generated; an existing pair is returned
      // as it was created.
      KeyPair keyPair = ksh.getOrCreateKeyPair(context, true);

      // An InvalidKeyException here skips both listening and the dialog and is reported through
      // onException.
      cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
      FingerprintManagerCompat.CryptoObject cryptoObject =
          new FingerprintManagerCompat.CryptoObject(cipher);

      // A new CancellationSignal is made for each attempt and assigned inline, so
      // cancelAuthentication targets the latest one.
      FingerprintManagerCompat.from(context)
          .authenticate(
              cryptoObject,
              0,
              cancellationSignal = new CancellationSignal(),
              new FingerprintManagerCompat.AuthenticationCallback() {

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                  super.onAuthenticationError(errMsgId, errString);
                  setDialogMessage(String.valueOf(errString));
                  cb.onError(errMsgId, errString);
                }

                @Override
                public void onAuthenticationFailed() {
                  super.onAuthenticationFailed();
                  setDialogMessage(context.getString(R.string.error_biometric_failed));
                  cb.onFailed();
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                  super.onAuthenticationHelp(helpMsgId, helpString);
                  setDialogMessage(String.valueOf(helpString));
                  cb.onHelp(helpMsgId, helpString);
                }

                @Override
                public void onAuthenticationSucceeded(
                    FingerprintManagerCompat.AuthenticationResult result) {
                  super.onAuthenticationSucceeded(result);
                  dismissDialog();
                  // The cipher handed over is the one inside the CryptoObject, ready for
                  // KeyStoreHelper.decrypt.
                  cb.onSucceeded(cipher);
                }
              },
              null);

      showDialog(cb);
    } catch (InvalidKeyException e) {
      cb.onException(e.getMessage());
    } catch (ServiceException e) {
      // Thrown by the KeyStoreHelper constructor, createCipher or getOrCreateKeyPair; its code is
      // reported like a framework error.
      cb.onError(e.getCode(), e.getMessage());
    }
  }
}
