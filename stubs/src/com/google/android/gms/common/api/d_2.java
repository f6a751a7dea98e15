// Stand-in for com.google.android.gms.common.api.CommonStatusCodes: the code names it by this
// obfuscated name (a = getStatusCodeString); holds the one code the stand-ins here produce.
package com.google.android.gms.common.api;

public final class d_2 {
    public static final int API_NOT_CONNECTED = 17;

    private d_2() {
    }

    public static String a(int statusCode) {
        if (statusCode == API_NOT_CONNECTED)
            return "API_NOT_CONNECTED";
        return "unknown status code: " + statusCode;
    }
}
