// Stand-in for com.google.android.gms.common.api.CommonStatusCodes (Play services); holds the one
// code the stand-ins here produce.
package com.google.android.gms.common.api;

public final class CommonStatusCodes {
    public static final int API_NOT_CONNECTED = 17;

    private CommonStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        if (statusCode == API_NOT_CONNECTED)
            return "API_NOT_CONNECTED";
        // Every code but 17 gives this text here, where the library names its other codes too.
        return "unknown status code: " + statusCode;
    }
}
