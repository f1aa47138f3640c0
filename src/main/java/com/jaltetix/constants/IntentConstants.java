package com.jaltetix.constants;

public final class IntentConstants {

    /** Where a purchase screen was opened from: 1 the reader, 2 a cover or a page (the default). */
    public static final String PAYMENT_FROM = "payment_from";

    private IntentConstants() {
    }
}
