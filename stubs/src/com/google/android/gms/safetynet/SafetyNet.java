// Stand-in for com.google.android.gms.safetynet.SafetyNet (Play services): hands out the
// attestation client.
package com.google.android.gms.safetynet;

import android.app.Activity;

public final class SafetyNet {
    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        // The activity is not read here, where the library ties its client to it.
        return new SafetyNetClient();
    }
}
