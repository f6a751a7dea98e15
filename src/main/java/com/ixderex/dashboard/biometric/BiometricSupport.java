/*
 * Static checks for whether fingerprint authentication can be used: API level M or newer,
 * fingerprint hardware present, at least one fingerprint enrolled and USE_FINGERPRINT granted.
 * isBiometricSupported logs each check and then requires all four.
 */
package com.ixderex.dashboard.biometric;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class BiometricSupport {

  public static boolean isBiometricSupported(Context context) {
    // The log lines run every check once, and the return expression runs them again, stopping at
    // the first false.
    Log.i("TingBiometric", "sdk: " + isMarshmallowOrAbove());
    Log.i("TingBiometric", "hardware: " + isFingerprintHardwarePresent(context));
    Log.i("TingBiometric", "fingerprint: " + hasEnrolledFingerprints(context));
    Log.i("TingBiometric", "permission: " + hasFingerprintPermission(context));
    return isMarshmallowOrAbove()
        && isFingerprintHardwarePresent(context)
        && hasEnrolledFingerprints(context)
        && hasFingerprintPermission(context);
  }

  /**
   * True from API 28 (Android P) onward.
   */
  static boolean isAndroidP() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
  }

  static boolean hasEnrolledFingerprints(Context context) {
    FingerprintManagerCompat man = FingerprintManagerCompat.from(context);
    return man.hasEnrolledFingerprints();
  }

  static boolean isFingerprintHardwarePresent(Context context) {
    FingerprintManagerCompat man = FingerprintManagerCompat.from(context);
    return man.isHardwareDetected();
  }

  @TargetApi(Build.VERSION_CODES.M)
  static boolean hasFingerprintPermission(Context context) {
    // The version test comes first, so checkSelfPermission is only reached on M or newer.
    return isMarshmallowOrAbove()
        && ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
            == PackageManager.PERMISSION_GRANTED;
  }

  static boolean isMarshmallowOrAbove() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }
}
