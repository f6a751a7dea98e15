// Stand-in for kotlin.jvm.internal.Reflection: the code names it by this obfuscated name; hands on
// to Reflection (a = getOrCreateKotlinClass).
package f.s.c;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class j {
    private j() {
    }

    public static <T> KClass<T> a(Class<T> javaClass) {
        return Reflection.getOrCreateKotlinClass(javaClass);
    }
}
