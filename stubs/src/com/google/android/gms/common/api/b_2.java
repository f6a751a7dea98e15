// Stand-in for com.google.android.gms.common.api.ApiException: the code names it by this
// obfuscated name (a = getStatusCode).
package com.google.android.gms.common.api;

public class b_2 extends Exception {
    private final int statusCode;

    public b_2(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int a() {
        return statusCode;
    }
}
