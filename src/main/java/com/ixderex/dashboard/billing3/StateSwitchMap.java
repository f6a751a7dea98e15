/*
 * Maps each Result.ResultStatus ordinal to a case number, LOADING 1, SUCCESS 2 and ERROR 3, in an
 * array sized to the enum.
 */
package com.ixderex.dashboard.billing3;

import com.ixderex.dashboard.billing2.Result;

public final class StateSwitchMap {
    public static final int[] resultStatusCases = new int[Result.ResultStatus.values().length];

    static {
        resultStatusCases[Result.ResultStatus.LOADING.ordinal()] = 1;
        resultStatusCases[Result.ResultStatus.SUCCESS.ordinal()] = 2;
        resultStatusCases[Result.ResultStatus.ERROR.ordinal()] = 3;
    }
}
