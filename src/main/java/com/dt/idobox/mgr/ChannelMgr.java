package com.dt.idobox.mgr;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class ChannelMgr {
    private ChannelMgr() {
    }

    /** The install channel: the manifest's UMENG_CHANNEL meta-data ("" without one). */
    public static String getUmengChannel(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object channel = metaData == null ? null : metaData.get("UMENG_CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
