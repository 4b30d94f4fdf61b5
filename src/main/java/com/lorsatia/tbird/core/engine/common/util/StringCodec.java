/*
 * A single static identity function: decode returns its argument unchanged, null included.
 */
package com.lorsatia.tbird.core.engine.common.util;

/**
 * The engine's encoded settings (apiAppId, apiPackageName) pass through here. No decoder is
 * written: the value is handed back as given (see README).
 */
public final class StringCodec {
    private StringCodec() {
    }

    public static String decode(String value) {
        return value;
    }
}
