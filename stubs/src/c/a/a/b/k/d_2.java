// Stand-in for com.google.android.gms.tasks.OnFailureListener: the code names it by this
// obfuscated name (c = onFailure).
package c.a.a.b.k;

public interface d_2 {
    void c(Exception e);
}
