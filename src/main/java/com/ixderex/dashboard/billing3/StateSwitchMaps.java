/*
 * Holds two arrays that map each Result.ResultStatus ordinal to the same case numbers: LOADING 1,
 * SUCCESS 2, ERROR 3.
 */
package com.ixderex.dashboard.billing3;

import com.ixderex.dashboard.billing2.Result;

public final class StateSwitchMaps {
    public static final int[] resultStatusCases = new int[Result.ResultStatus.values().length];
    public static final int[] secondResultStatusCases;

    static {
        resultStatusCases[Result.ResultStatus.LOADING.ordinal()] = 1;
        resultStatusCases[Result.ResultStatus.SUCCESS.ordinal()] = 2;
        resultStatusCases[Result.ResultStatus.ERROR.ordinal()] = 3;
        // The final field has no initializer, so the static block must allocate it once, sized to
        // the enum, before filling it.
        secondResultStatusCases = new int[Result.ResultStatus.values().length];
        secondResultStatusCases[Result.ResultStatus.LOADING.ordinal()] = 1;
        secondResultStatusCases[Result.ResultStatus.SUCCESS.ordinal()] = 2;
        secondResultStatusCases[Result.ResultStatus.ERROR.ordinal()] = 3;
    }
}
