/*
 * Looks up a fixed integer allowance for a metered plan class name, returning 0 for any name not
 * in the table.
 */
package com.ixderex.dashboard.billing2;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Allowances of the metered plans, keyed by plan class name.
 */
public final class MeterAllowances {
    private final static Map<String, Integer> allowances = MapsKt.mapOf(TuplesKt.to("TingNg::Meter15Plan", 2), TuplesKt.to("TingNg::Meter25Plan", 5),
            TuplesKt.to("TingNg::Meter35Plan", 12), TuplesKt.to("TingNg::Meter45Plan", 22), TuplesKt.to("TingNg::Meter55Plan", 35), TuplesKt.to("TingNg::Meter60Plan", 35));

    public static final int getAllowance(final String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // containsKey guards getValue, which throws for a missing key; example: the Meter25 name
        // gives 5, an unknown or empty name gives 0.
        return allowances.containsKey(key) ? ((Number) MapsKt.getValue(allowances, key)).intValue() : 0;
    }
}
