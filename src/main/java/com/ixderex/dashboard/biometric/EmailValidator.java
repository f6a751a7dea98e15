/*
 * Returns true only for a non-null string wholly matched by the platform's e-mail pattern; null
 * gives false.
 */
package com.ixderex.dashboard.biometric;

import android.util.Patterns;

/**
 * Checks the form of an e-mail address, for the login and password reset forms.
 */
public class EmailValidator {

  public static boolean isValidEmail(String email) {
    return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }
}
