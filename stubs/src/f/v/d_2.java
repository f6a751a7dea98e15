// Stand-in for kotlin.ranges.RangesKt: the code names it by this obfuscated name; hands on to
// RangesKt (a = coerceAtLeast).
package f.v;

import kotlin.ranges.RangesKt;

public final class d_2 {
    private d_2() {
    }

    public static int a(int value, int minimumValue) {
        return RangesKt.coerceAtLeast(value, minimumValue);
    }
}
