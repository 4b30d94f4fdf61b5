/*
 * Reads back one Java-serialized object from a file, returning null instead of throwing on any
 * failure.
 */
package com.dt.idobox.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public final class SerializableUtils {
    private SerializableUtils() {
    }

    /** The object stored in dir/name, if it is of that type; null otherwise. */
    public static Object readSerializableFile(String dir, String name, Class<?> type) {
        File file = new File(dir, name);
        // A missing path or a directory returns null without opening anything.
        if (!file.isFile()) {
            return null;
        }
        // The stream is closed on every path. A read error, an unknown class and a wrong type all
        // yield null, so callers can't tell them apart.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Object value = in.readObject();
            return type.isInstance(value) ? value : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
