// Stand-in for China Mobile's one-tap sign-in SDK (a sign-in service, not rebuilt; see README):
// it never signs anyone in.
package com.cmic.sso.sdk.auth;

import android.content.Context;

public final class AuthnHelper {
    private static AuthnHelper instance;

    private AuthnHelper() {
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    /** Turns the SDK's debug log on or off; this stand-in has none. */
    public static void setDebugMode(boolean debug) {
    }
}
