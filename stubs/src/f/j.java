// Stand-in for kotlin.TuplesKt: the code names it by this obfuscated name; hands on to TuplesKt
// (a = to).
package f;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class j {
    private j() {
    }

    public static <A, B> Pair<A, B> a(A first, B second) {
        return TuplesKt.to(first, second);
    }
}
