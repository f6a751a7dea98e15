// Stand-in for kotlin.Unit: the code names it by this obfuscated name; a hands on to Unit.INSTANCE
// (the real class is final, so m itself is only a type name).
package f;

import kotlin.Unit;

public final class m {
    public static final Unit a = Unit.INSTANCE;

    private m() {
    }
}
