package com.ixderex.dashboard.billing2;

import f.j;
import f.n.y;
import f.s.c.h;

import java.util.Map;

/**
 * Allowances of the metered plans, keyed by plan class name.
 */
public final class MeterAllowances {
    /**
     * Meter60 has the same allowance as Meter55, 35.
     */
    private final static Map<String, Integer> allowances = y.g(j.a("TingNg::Meter15Plan", 2), j.a("TingNg::Meter25Plan", 5),
            j.a("TingNg::Meter35Plan", 12), j.a("TingNg::Meter45Plan", 22), j.a("TingNg::Meter55Plan", 35), j.a("TingNg::Meter60Plan", 35));

    public static final int getAllowance(final String key) {
        h.f(key, "key");
        // A name with no entry, such as a non-meter plan, gives 0.
        return allowances.containsKey(key) ? ((Number) y.f(allowances, key)).intValue() : 0;
    }
}
