// Stand-in for androidx.appcompat.content.res.AppCompatResources: the code names it by this
// obfuscated name; hands on to AppCompatResources (d = getDrawable).
package b.a.k.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public final class a {
    private a() {
    }

    public static Drawable d(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
