/*
 * Checked exception with no message or cause, so only its type tells callers what failed.
 */
package com.ixderex.dashboard.error;

public class AccountException extends Exception {
    public AccountException() {
        super();
    }
}
