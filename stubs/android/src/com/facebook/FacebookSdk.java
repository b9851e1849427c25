// Stand-in for the Facebook SDK (sign-in and share service; a plain stand-in, not the served SDK):
// initialisation only records that it happened.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }
}
