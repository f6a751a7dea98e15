/*
 * Checked exception, plus a static helper that turns error text mentioning an expired password
 * into this exception.
 */
package com.ixderex.dashboard.error;

/**
 * PasswordExpiredException is thrown when the password has expired.
 *
 */

public class PasswordExpiredException extends Exception {

    public PasswordExpiredException(String message ) {
        super(message);
    }

    public static void throwIfPasswordExpired(String message) throws PasswordExpiredException {
        // The match ignores case and may sit anywhere in the text, so "Error: Password Expired"
        // throws; since "." skips line breaks, the phrase must sit on the first line, and a null
        // message throws NullPointerException.
        if (message.matches("(?i).*password expired.*")) {
            throw new PasswordExpiredException(message);
        }
    }
}
