package com.jaltetix.constants;

public final class JaltetixConsts {

    /** Saved-state key of the side a dialog slides in from. */
    public static final String DIRECTION_FROM = "direction_from";

    private JaltetixConsts() {
    }
}
