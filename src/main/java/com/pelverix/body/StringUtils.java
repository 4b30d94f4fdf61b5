/*
 * Package-local check for a null or zero-length string.
 */
package com.pelverix.body;

final class StringUtils {
    private StringUtils() {
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
