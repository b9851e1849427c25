/*
 * Holds the SharedPreferences key strings shared across the app, plus a deprecated accessor for
 * the preferences file named by prefsName.
 */
package com.test.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefKeys {
    private static String prefsName = "medi_insta";
    public static String isLoggedIn = "is_logged_in";
    public static String isSignedUp = "is_signed_up";
    public static String phoneKey = "number";
    public static String loggedInUserKey = "loggedInUser";
    public static String guestIdKey = "guest_id";
    public static String authTokenKey = "auth_token";
    public static String senderId = "YOUR_SENDER_ID";
    public static String fbAccessIdKey = "fb_access_id";
    public static String fbUserIdKey = "fb_user_id";

    /**
     * Resolves the file through AppContext.getCurrentActivity, so it needs an activity in front;
     * SyncPrefs.clearLoggedInUser still edits through it.
     */
    @Deprecated
    public static SharedPreferences getPrefs() {
        return AppContext
                .getCurrentActivity()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
