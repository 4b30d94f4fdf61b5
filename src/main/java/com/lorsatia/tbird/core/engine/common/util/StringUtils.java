/*
 * Trims a string, then strips one double quote from each end, so ' "a b" ' becomes a b. Null
 * passes through.
 */
package com.lorsatia.tbird.core.engine.common.util;

public final class StringUtils {
    private StringUtils() {
    }

    /** The value without surrounding white space and quotes. */
    public static String normalize(String value) {
        return value == null ? null : value.trim().replaceAll("^\"|\"$", "");
    }
}
