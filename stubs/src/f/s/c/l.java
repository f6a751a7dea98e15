// Stand-in for kotlin.jvm.internal.StringCompanionObject: the code names it by this obfuscated
// name and only takes its instance a (an unused value); the real class is final, so this holds
// its own instance.
package f.s.c;

public final class l {
    public static final l a = new l();

    private l() {
    }
}
