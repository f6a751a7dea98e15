// Stand-in for kotlin.jvm.internal.DefaultConstructorMarker: the code names it by this obfuscated
// name as the type of an always-null constructor marker; the real class is final.
package f.s.c;

public final class f_2 {
    private f_2() {
    }
}
