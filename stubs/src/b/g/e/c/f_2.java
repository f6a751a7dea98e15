// Stand-in for androidx.core.content.res.ResourcesCompat: the code names it by this obfuscated
// name; hands on to ResourcesCompat (a = getDrawable).
package b.g.e.c;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public final class f_2 {
    private f_2() {
    }

    public static Drawable a(Resources res, int id, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(res, id, theme);
    }
}
