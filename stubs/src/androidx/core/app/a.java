// Stand-in for ActivityCompat: the code names it by this obfuscated name; hands on to
// ActivityCompat (l = requestPermissions, m = shouldShowRequestPermissionRationale).
package androidx.core.app;

import android.app.Activity;

public final class a {
    private a() {
    }

    public static void l(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean m(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
