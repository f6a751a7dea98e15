// Stand-in for kotlin.NoWhenBranchMatchedException: the code names it by this obfuscated name;
// extends NoWhenBranchMatchedException.
package f;

import kotlin.NoWhenBranchMatchedException;

public class f_2 extends NoWhenBranchMatchedException {
    public f_2() {
    }
}
