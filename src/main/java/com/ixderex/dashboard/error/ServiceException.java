/*
 * Checked exception that can carry an integer code next to its message; only the (int, String)
 * constructor sets that code.
 */
package com.ixderex.dashboard.error;

public class ServiceException extends Exception {

    /**
     * Stays 0 for every constructor except (int, String), so getCode returns 0 whenever no code
     * was given.
     */
    private int code = 0;

    public ServiceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }

}
