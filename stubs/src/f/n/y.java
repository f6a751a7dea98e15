// Stand-in for kotlin.collections.MapsKt: the code names it by this obfuscated name; hands on to
// MapsKt (b = mapCapacity, f = getValue, g = mapOf).
package f.n;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class y {
    private y() {
    }

    public static int b(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    public static <K, V> V f(Map<K, ? extends V> map, K key) {
        return MapsKt.getValue(map, key);
    }

    @SafeVarargs
    public static <K, V> Map<K, V> g(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.mapOf(pairs);
    }
}
