// Stand-in for kotlin.jvm.internal.Intrinsics: the code names it by this obfuscated name; hands on
// to Intrinsics (a = areEqual, b = checkExpressionValueIsNotNull, d = checkNotNullExpressionValue,
// f = checkNotNullParameter, m = throwNpe, q = throwUninitializedPropertyAccessException).
package f.s.c;

import kotlin.jvm.internal.Intrinsics;

public final class h {
    private h() {
    }

    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void b(Object value, String expression) {
        Intrinsics.checkExpressionValueIsNotNull(value, expression);
    }

    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void f(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void m() {
        Intrinsics.throwNpe();
    }

    public static void q(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
