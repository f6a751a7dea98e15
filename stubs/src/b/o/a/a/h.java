// Stand-in for androidx.vectordrawable.graphics.drawable.VectorDrawableCompat: the code names it
// by this obfuscated name; hands on to VectorDrawableCompat (b = create).
package b.o.a.a;

import android.content.res.Resources;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

public final class h {
    private h() {
    }

    public static VectorDrawableCompat b(Resources res, int resId, Resources.Theme theme) {
        return VectorDrawableCompat.create(res, resId, theme);
    }
}
