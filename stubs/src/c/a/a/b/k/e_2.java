// Stand-in for com.google.android.gms.tasks.OnSuccessListener: the code names it by this
// obfuscated name (d = onSuccess).
package c.a.a.b.k;

public interface e_2<T> {
    void d(T result);
}
