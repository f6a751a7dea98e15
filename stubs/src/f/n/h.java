// Stand-in for kotlin.collections.CollectionsKt: the code names it by this obfuscated name; hands
// on to CollectionsKt (d = emptyList, h = collectionSizeOrDefault, k and m = toMutableList).
package f.n;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class h {
    private h() {
    }

    public static <T> List<T> d() {
        return CollectionsKt.emptyList();
    }

    public static <T> int h(Iterable<? extends T> iterable, int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }

    public static <T> List<T> k(Collection<? extends T> collection) {
        return CollectionsKt.toMutableList(collection);
    }

    public static <T> List<T> m(Collection<? extends T> collection) {
        return CollectionsKt.toMutableList(collection);
    }
}
