package com.welvero.onekeylockscreen.bean;

import android.graphics.drawable.Drawable;

/** One app in the clean list: whether it is still running. */
public class CleanBean {
    private final String packName;
    private final CharSequence appName;
    private final Drawable icon;
    private boolean open = true;

    public CleanBean(String packName, CharSequence appName, Drawable icon) {
        this.packName = packName;
        this.appName = appName;
        this.icon = icon;
    }

    public String getPackName() {
        return packName;
    }

    public CharSequence getAppName() {
        return appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
