// Stand-in for com.google.android.gms.safetynet.SafetyNetApi (Play services): only its
// AttestationResponse.
package com.google.android.gms.safetynet;

/**
 * Unlike Play services, declares only AttestationResponse, which returns the JWS string it was
 * given.
 */
public interface SafetyNetApi {
    final class AttestationResponse {
        private final String jwsResult;

        public AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }
}
