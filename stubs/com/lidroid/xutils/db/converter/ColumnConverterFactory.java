// Stand-in for xUtils 2 (not served; see README): the converters for field types beyond the
// built-in ones (numbers, booleans, strings).
package com.lidroid.xutils.db.converter;

import java.util.concurrent.ConcurrentHashMap;

public final class ColumnConverterFactory {
    /**
     * Starts empty here, so only registered types have a converter; xUtils 2 comes with converters
     * for its built-in types such as Date.
     */
    private static final ConcurrentHashMap<Class<?>, ColumnConverter<?>> CONVERTERS = new ConcurrentHashMap<>();

    private ColumnConverterFactory() {
    }

    public static void registerColumnConverter(Class<?> columnType, ColumnConverter<?> converter) {
        CONVERTERS.put(columnType, converter);
    }

    public static ColumnConverter<?> getColumnConverter(Class<?> columnType) {
        return CONVERTERS.get(columnType);
    }
}
