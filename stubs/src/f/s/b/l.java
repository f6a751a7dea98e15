// Stand-in for kotlin.jvm.functions.Function1: the code names it by this obfuscated name; extends
// Function1, whose invoke hands on to b.
package f.s.b;

import kotlin.jvm.functions.Function1;

public interface l<P1, R> extends Function1<P1, R> {
    R b(P1 p1);

    @Override
    default R invoke(P1 p1) {
        return b(p1);
    }
}
