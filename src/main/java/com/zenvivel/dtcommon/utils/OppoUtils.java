package com.zenvivel.dtcommon.utils;

public final class OppoUtils {
    /** Whether the brand is OPPO or realme; null until first worked out. */
    public static Boolean isOppo;

    private OppoUtils() {
    }
}
