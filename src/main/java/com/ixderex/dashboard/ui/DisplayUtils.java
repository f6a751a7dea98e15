/*
 * Holds a static dp-to-pixel helper; the private constructor stops instances from being created.
 */
package com.ixderex.dashboard.ui;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen measurement helpers.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Converts density-independent pixels to pixels for the context's display.
     */
    public static int dpToPx(Context context, float dp) {
        // The value is multiplied by the display density and then truncated; for example, 3 dp at
        // density 1.5 gives 4.5, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
