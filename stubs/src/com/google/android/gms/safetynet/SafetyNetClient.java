// Stand-in for com.google.android.gms.safetynet.SafetyNetClient, the SafetyNet attestation client
// (SafetyNet.getClient(activity).attest(nonce, apiKey)). The attestation service no longer
// answers, so the task it returns fails with an ApiException (API_NOT_CONNECTED).
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

public final class SafetyNetClient {
    SafetyNetClient() {
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        // Neither argument is read, where the library sends both to the attestation service.
        return Task.forException(new ApiException(CommonStatusCodes.API_NOT_CONNECTED,
                "attestation service not available"));
    }
}
