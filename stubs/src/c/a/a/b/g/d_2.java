// Stand-in for SafetyNetApi.AttestationResponse: the code names it by this obfuscated name
// (c = getJwsResult).
package c.a.a.b.g;

public final class d_2 {
    private final String jwsResult;

    public d_2(String jwsResult) {
        this.jwsResult = jwsResult;
    }

    public String c() {
        return jwsResult;
    }
}
