/*
 * Debug and error log helpers under the tag dlmgr, plus a debug overload that takes a custom tag.
 */
package com.vallelia.dlmgr.common;

import android.util.Log;

public final class LogHelper {
	private static final String TAG = "dlmgr";

	private LogHelper() {
	}

	public static void d(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void d(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void e(Throwable error) {
		// A throwable with no message logs the text "null" along with its stack trace.
		Log.e(TAG, String.valueOf(error.getMessage()), error);
	}

	public static void e(String message, Throwable error) {
		Log.e(TAG, String.valueOf(message), error);
	}

	public static void e(String message, String detail) {
		// The two parts are joined with a space, and a null part prints as "null".
		Log.e(TAG, message + " " + detail);
	}
}
