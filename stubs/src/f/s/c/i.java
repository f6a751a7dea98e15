// Stand-in for kotlin.jvm.internal.Lambda: the code names it by this obfuscated name (as a base
// class, constructor argument = arity); hands on to Lambda.
package f.s.c;

import kotlin.jvm.internal.Lambda;

public abstract class i<R> extends Lambda<R> {
    public i(int arity) {
        super(arity);
    }
}
