// Stand-in for androidx.arch.core.util.Function: the code names it by this obfuscated name;
// extends Function, whose apply hands on to a.
package b.b.a.c;

import androidx.arch.core.util.Function;

public interface a<I, O> extends Function<I, O> {
    O a(I input);

    @Override
    default O apply(I input) {
        return a(input);
    }
}
