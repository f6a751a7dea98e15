// Stand-in for ProviderInstaller (security provider update): the code names it by this obfuscated
// name (b = installIfNeededAsync; a_2 = ProviderInstallListener with k = onProviderInstalled,
// M = onProviderInstallFailed). Nothing to install here: reports success on the main looper.
package c.a.a.b.h;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class a {
    private a() {
    }

    public interface a_2 {
        void k();

        void M(int errorCode, Intent recoveryIntent);
    }

    public static void b(Context context, final a_2 listener) {
        new Handler(Looper.getMainLooper()).post(listener::k);
    }
}
