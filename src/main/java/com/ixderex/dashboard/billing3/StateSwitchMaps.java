package com.ixderex.dashboard.billing3;

import com.ixderex.dashboard.billing2.Result;

public final class StateSwitchMaps {
    /**
     * Maps each ResultStatus ordinal to case 1, 2 or 3; unlisted values stay 0.
     */
    public static final int[] $SwitchMap$com$ting$dashboard$ui$Result$ResultStatus = new int[Result.ResultStatus.values().length];
    public static final int[] $SwitchMap$com$ting$dashboard$ui$Result$ResultStatus$;

    static {
        $SwitchMap$com$ting$dashboard$ui$Result$ResultStatus[Result.ResultStatus.LOADING.ordinal()] = 1;
        $SwitchMap$com$ting$dashboard$ui$Result$ResultStatus[Result.ResultStatus.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$ting$dashboard$ui$Result$ResultStatus[Result.ResultStatus.ERROR.ordinal()] = 3;
        // A second table with the same entries as the first.
        $SwitchMap$com$ting$dashboard$ui$Result$ResultStatus$ = new int[Result.ResultStatus.values().length];
        $SwitchMap$com$ting$dashboard$ui$Result$ResultStatus$[Result.ResultStatus.LOADING.ordinal()] = 1;
        $SwitchMap$com$ting$dashboard$ui$Result$ResultStatus$[Result.ResultStatus.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$ting$dashboard$ui$Result$ResultStatus$[Result.ResultStatus.ERROR.ordinal()] = 3;
    }
}
