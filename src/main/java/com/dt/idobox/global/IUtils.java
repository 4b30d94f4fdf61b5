package com.dt.idobox.global;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class IUtils {
    private IUtils() {
    }

    /** Makes the download and cache folders. */
    public static void initDIR(Context context) {
        new File(Constants.DOWNDIR).mkdirs();
        new File(Constants.IBOXDIR).mkdirs();
    }

    /** The MD5 of the text in hex: a file name for a package. */
    public static String getMD5Name(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The file name of a package's APK at a version. */
    public static String getMD5APKName(String pkg, String versionCode) {
        return getMD5Name(pkg) + versionCode + ".apk";
    }
}
