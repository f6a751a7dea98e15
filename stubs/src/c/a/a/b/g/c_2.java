// Stand-in for the SafetyNet attestation client (SafetyNet.getClient(activity).attest(nonce,
// apiKey)): the code names it by this obfuscated name. The attestation service no longer answers,
// so the task it returns fails with an ApiException stand-in (API_NOT_CONNECTED).
package c.a.a.b.g;

import android.app.Activity;

import c.a.a.b.k.h;

import com.google.android.gms.common.api.b_2;

public final class c_2 {
    private c_2() {
    }

    public static c_2 a(Activity activity) {
        return new c_2();
    }

    public h<d_2> l(byte[] nonce, String apiKey) {
        return h.forException(new b_2(com.google.android.gms.common.api.d_2.API_NOT_CONNECTED,
                "attestation service not available"));
    }
}
