package com.ixderex.dashboard;

/** The attribute arrays of res/values/attrs.xml, in the index order the views read them. */
public final class Styleables {
    public static final int[] ProgressButton = R.styleable.ProgressButton;
    public static final int[] TabStyle = R.styleable.TabStyle;

    private Styleables() {
    }
}
