// The callback interface of com.ixderex.dashboard.biometric.BiometricPromptHelper, under the name
// the code gives it (SplashActivity implements d.a). Part of the app, not a library stand-in.
package d;

import javax.crypto.Cipher;

/**
 * The helper reports each outcome of a fingerprint prompt through exactly one of these methods.
 */
public interface a {
    /** The device runs an Android version without fingerprint support. */
    void r();

    /** The device has no fingerprint hardware. */
    void B();

    /** No fingerprint is enrolled on the device. */
    void e();

    /** The fingerprint permission is not granted. */
    void y();

    /** The prompt could not be started; the text says why. */
    void F(String error);

    /** A finger was read but not recognised; the prompt stays open. */
    void H();

    /** The user closed the prompt. */
    void z();

    /** A hint to show while the prompt is open. */
    void D(int helpCode, CharSequence help);

    /** The prompt ended with an error. */
    void L(int errorCode, CharSequence error);

    /** The fingerprint was recognised; the cipher is unlocked for decryption. */
    void N(Cipher cipher);
}
