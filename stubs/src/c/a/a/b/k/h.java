// Stand-in for com.google.android.gms.tasks.Task (Play services tasks): the code names it by this
// obfuscated name. A task here is complete when made; listeners run on the main looper
// (b = addOnCompleteListener, f = addOnSuccessListener, d = addOnFailureListener,
// p = isSuccessful, k = getException, l = getResult).
package c.a.a.b.k;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class h<T> {
    private final T result;
    private final Exception exception;

    private h(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** A task that succeeded with the given result. */
    public static <T> h<T> forResult(T result) {
        return new h<>(result, null);
    }

    /** A task that failed with the given exception. */
    public static <T> h<T> forException(Exception exception) {
        return new h<>(null, exception);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public h<T> b(final c_2<T> listener) {
        post(() -> listener.a(this));
        return this;
    }

    public h<T> f(Activity activity, final e_2<? super T> listener) {
        if (exception == null)
            post(() -> listener.d(result));
        return this;
    }

    public h<T> d(Activity activity, final d_2 listener) {
        if (exception != null)
            post(() -> listener.c(exception));
        return this;
    }

    public boolean p() {
        return exception == null;
    }

    public Exception k() {
        return exception;
    }

    public T l() {
        return result;
    }
}
