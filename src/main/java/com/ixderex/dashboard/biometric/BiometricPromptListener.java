package com.ixderex.dashboard.biometric;

import javax.crypto.Cipher;

/**
 * The helper reports each outcome of a fingerprint prompt through exactly one of these methods.
 */
public interface BiometricPromptListener {
    /** The device runs an Android version without fingerprint support. */
    void onSdkNotSupported();

    /** The device has no fingerprint hardware. */
    void onHardwareNotSupported();

    /** No fingerprint is enrolled on the device. */
    void onNoFingerprintsEnrolled();

    /** The fingerprint permission is not granted. */
    void onPermissionNotGranted();

    /** The prompt could not be started; the text says why. */
    void onAuthenticationInternalError(String error);

    /** A finger was read but not recognised; the prompt stays open. */
    void onAuthenticationFailed();

    /** The user closed the prompt. */
    void onAuthenticationCancelled();

    /** A hint to show while the prompt is open. */
    void onAuthenticationHelp(int helpCode, CharSequence help);

    /** The prompt ended with an error. */
    void onAuthenticationError(int errorCode, CharSequence error);

    /** The fingerprint was recognised; the cipher is unlocked for decryption. */
    void onAuthenticationSuccessful(Cipher cipher);
}
