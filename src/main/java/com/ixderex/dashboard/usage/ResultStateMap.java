/*
 * Holds two lookup tables that turn a Result.ResultStatus constant's ordinal into a small int for
 * a switch: LOADING gives 1, SUCCESS 2 and ERROR 3. Both tables are sized to the enum's constant
 * count and filled once, when the class loads.
 */
package com.ixderex.dashboard.usage;

import com.ixderex.dashboard.billing2.Result;

// Maps Result.ResultStatus ordinals to the case indices used by switches over the status.
public final class ResultStateMap {
    public static final int[] $EnumSwitchMapping$0 = new int[Result.ResultStatus.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[Result.ResultStatus.LOADING.ordinal()] = 1;
        $EnumSwitchMapping$0[Result.ResultStatus.SUCCESS.ordinal()] = 2;
        $EnumSwitchMapping$0[Result.ResultStatus.ERROR.ordinal()] = 3;
        // Sized and filled the same way as $EnumSwitchMapping$0. Any constant not listed keeps 0.
        $EnumSwitchMapping$1 = new int[Result.ResultStatus.values().length];
        $EnumSwitchMapping$1[Result.ResultStatus.LOADING.ordinal()] = 1;
        $EnumSwitchMapping$1[Result.ResultStatus.SUCCESS.ordinal()] = 2;
        $EnumSwitchMapping$1[Result.ResultStatus.ERROR.ordinal()] = 3;
    }
}
