package com.ixderex.dashboard.billing3;

import com.ixderex.dashboard.billing2.Result;

public final class StateSwitchMap {
    /**
     * Maps LOADING, SUCCESS and ERROR ordinals to cases 1, 2 and 3; unlisted values stay 0.
     */
    public static final int[] $SwitchMap$com$ting$dashboard$ui$Result$ResultStatus = new int[Result.ResultStatus.values().length];

    static {
        $SwitchMap$com$ting$dashboard$ui$Result$ResultStatus[Result.ResultStatus.LOADING.ordinal()] = 1;
        $SwitchMap$com$ting$dashboard$ui$Result$ResultStatus[Result.ResultStatus.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$ting$dashboard$ui$Result$ResultStatus[Result.ResultStatus.ERROR.ordinal()] = 3;
    }
}
