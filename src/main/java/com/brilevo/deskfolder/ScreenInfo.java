/*
 * Holds the screen size in static fields shared by the folder screens. Both read 0 until something
 * assigns them, and the private constructor keeps the class from being instantiated.
 */
package com.brilevo.deskfolder;

/** The screen size, in pixels, as the folder screens last measured it. */
public final class ScreenInfo {
    public static int width;
    public static int height;

    private ScreenInfo() {
    }
}
