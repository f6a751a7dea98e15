// Stand-in for androidx.core.content.ContextCompat: the code names it by this obfuscated name;
// hands on to ContextCompat (a = checkSelfPermission, d = getColor, f = getDrawable).
package b.g.e;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class a {
    private a() {
    }

    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static int d(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static Drawable f(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
