// Stand-in for GoogleApiAvailability: the code names it by this obfuscated name (p = getInstance,
// g = isGooglePlayServicesAvailable, j = isUserResolvableError, m = getErrorDialog,
// q = showErrorDialogFragment). Reports the services as available (0); no error is resolvable.
package c.a.a.b.d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class e_2 {
    private static final e_2 INSTANCE = new e_2();

    public static e_2 p() {
        return INSTANCE;
    }

    public int g(Context context) {
        return 0;
    }

    public boolean j(int errorCode) {
        return false;
    }

    public Dialog m(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .create();
    }

    public boolean q(Activity activity, int errorCode, int requestCode,
                     DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = m(activity, errorCode, requestCode);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return true;
    }
}
