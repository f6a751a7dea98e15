/*
 * Wraps the Android Keystore to hold one RSA key pair under a fixed alias and to encrypt and
 * decrypt strings with RSA/ECB/PKCS1Padding, passing ciphertext around as Base64. The constructor
 * loads the keystore. getOrCreateKeyPair returns the stored pair or generates one, optionally
 * bound to user authentication. createCipher must run before encrypt, which initialises and uses
 * the cipher kept in a field. decrypt instead takes a cipher the caller has already initialised,
 * such as one released by fingerprint authentication. Failures from the security APIs are rethrown
 * as ServiceException.
 */
package com.ixderex.dashboard.biometric;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.ixderex.dashboard.error.ServiceException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

@TargetApi(Build.VERSION_CODES.M)
public class KeyStoreHelper {

  /**
   * Null until createCipher runs; encrypt depends on it.
   */
  private Cipher cipher;
  private KeyStore keyStore;

  public KeyStoreHelper() throws ServiceException {
    try {
      keyStore = KeyStore.getInstance("AndroidKeyStore");
      // The AndroidKeyStore is loaded with no stream, and it must be loaded before getKey or
      // getCertificate can be called.
      keyStore.load(null);
    } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
      e.printStackTrace();
      throw new ServiceException(e);
    }
  }

  private KeyPair generateKeyPair(Context context, String alias,
      boolean userAuthRequired)
      throws ServiceException {
    try {
      KeyPairGenerator generator =
          KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA,
              "AndroidKeyStore");

      // On API M or newer the key is described with KeyGenParameterSpec. The older path only works
      // when no user authentication is asked for.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

        // The block mode and padding listed here must match the transformation from createCipher,
        // or cipher.init rejects the key. With userAuthRequired true, uses of the key must be
        // authorised by user authentication, which is why decryption goes through a fingerprint
        // CryptoObject.
        generator.initialize(
            new KeyGenParameterSpec.Builder(
                alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setUserAuthenticationRequired(userAuthRequired)
                .build());
      } else if (userAuthRequired) {
        // Below M a key cannot be bound to user authentication, so that request fails outright.
        throw new ServiceException("Feature not supported by device");
      } else {

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The self-signed certificate is valid from now until twenty years from now.
        end.add(Calendar.YEAR, 20);

        // The subject is built from the alias, giving "CN=tingKeyStore CA Certificate" for the
        // alias used by getOrCreateKeyPair.
        generator.initialize(
            new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias + " CA Certificate"))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build());
      }

      return generator.generateKeyPair();
    } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
      e.printStackTrace();
      throw new ServiceException(e);
    }
  }

  private KeyPair loadKeyPair(String alias) throws ServiceException {
    try {
      // Keystore entries take no password; getKey gives null when the alias is absent.
      PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
      Certificate certificate = keyStore.getCertificate(alias);
      // A missing certificate counts as no pair, which makes getOrCreateKeyPair generate a new
      // one.
      if (certificate == null) {
        return null;
      }
      PublicKey publicKey = certificate.getPublicKey();
      // Both halves are needed; if either is missing, null is returned and the caller regenerates
      // the pair.
      return (privateKey != null && publicKey != null) ? new KeyPair(publicKey, privateKey) : null;
    } catch (NoSuchAlgorithmException | UnrecoverableKeyException | KeyStoreException e) {
      e.printStackTrace();
      throw new ServiceException(e);
    }
  }

  /**
   * Decrypt a Base64-encoded string with the given, already initialised cipher.
   *
   * @return decrypted string
   */
  public String decrypt(String encrypted, Cipher cipher)
      throws ServiceException {
    try {
      // new String uses the platform default charset, matching text.getBytes in encrypt.
      byte[] bytes = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
      return new String(bytes);
    } catch (BadPaddingException | IllegalBlockSizeException e) {
      e.printStackTrace();
      throw new ServiceException(e);
    }
  }

  /**
   * Encrypt a string with the cipher from {@link #createCipher()} and the given key.
   *
   * @return Base64-encoded ciphertext
   */
  public String encrypt(String text, Key key)
      throws ServiceException {
    try {
      cipher.init(Cipher.ENCRYPT_MODE, key);
      // PKCS1 with RSA encrypts a single block, so the text must fit within the key's modulus
      // minus the padding overhead.
      byte[] bytes = cipher.doFinal(text.getBytes());
      // Base64.DEFAULT inserts line breaks, which Base64.decode in decrypt accepts.
      return Base64.encodeToString(bytes, Base64.DEFAULT);
    } catch (InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
      e.printStackTrace();
      throw new ServiceException(e);
    }
  }

  /**
   * Get the app's KeyPair. If a KeyPair exists in the key store, return it; if one does not
   * exist, create it.
   *
   * @param requireAuth whether using the key requires user authentication
   * @return KeyPair
   */
  public KeyPair getOrCreateKeyPair(Context context, boolean requireAuth)
      throws ServiceException {

    // A fixed alias means the app has one shared key pair.
    String alias = "tingKeyStore";
    // An existing pair is returned even if it was created with a different requireAuth value.
    KeyPair pair = loadKeyPair(alias);

    if (pair == null) {
      pair = generateKeyPair(context, alias, requireAuth);
    }

    return pair;
  }

  /**
   * Create the RSA cipher instance, which is also kept for {@link #encrypt(String, Key)}.
   *
   * @return Cipher
   */
  public Cipher createCipher() throws ServiceException {
    try {
      // Builds the transformation "RSA/ECB/PKCS1Padding", the same modes the generated key allows.
      cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_RSA +
          "/" + KeyProperties.BLOCK_MODE_ECB +
          "/" + KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      // Unlike the other methods, this one does not print the stack trace before wrapping.
      throw new ServiceException("Failed to get Cipher", e);
    }
    return cipher;
  }
}
