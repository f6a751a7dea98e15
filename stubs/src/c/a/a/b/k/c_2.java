// Stand-in for com.google.android.gms.tasks.OnCompleteListener: the code names it by this
// obfuscated name (a = onComplete).
package c.a.a.b.k;

public interface c_2<T> {
    void a(h<T> task);
}
