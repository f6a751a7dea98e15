// Stand-in for kotlin.collections.ArraysKt: the code names it by this obfuscated name; hands on to
// ArraysKt (k = toList).
package f.n;

import java.util.List;

import kotlin.collections.ArraysKt;

public final class b_2 {
    private b_2() {
    }

    public static <T> List<T> k(T[] array) {
        return ArraysKt.toList(array);
    }
}
