/*
 * Checked exception with no message or cause; callers must declare or catch it.
 */
package com.ixderex.dashboard.error;

/**
 * Billing Error exception
 *
 */
public class BillingException extends Exception {
    public BillingException() {
        super();
    }
}
