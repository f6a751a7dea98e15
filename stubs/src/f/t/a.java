// Stand-in for kotlin.math.MathKt: the code names it by this obfuscated name; hands on to MathKt
// (a = roundToInt).
package f.t;

import kotlin.math.MathKt;

public final class a {
    private a() {
    }

    public static int a(double value) {
        return MathKt.roundToInt(value);
    }
}
