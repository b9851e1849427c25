/*
 * Builds the common headers for JSON API requests and keeps the guest and auth tokens in shared
 * preferences, with static in-memory copies. addHeaders reads both tokens through lazy getters
 * that fill the cache from preferences on first use. saveAuthToken and clearAuthToken change
 * preferences and the cache together, so later requests see the new value.
 */
package com.test.Utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;

public class RequestHeaders {

    private static String cachedGuestToken = null;
    private static String cachedAuthToken = null;
    static String userAgentHeader = "User-Agent";
    static String userAgentProperty = "http.agent";
    public static String authorizationHeader = "Authorization";
    public static String guestTokenHeader = "guest_token";
    public static String appVersionHeader = "app_version";

    public static final MediaType jsonMediaType
            = MediaType.parse("application/json; charset=utf-8");

    public static void clearAuthToken(){
        // This removes authTokenKey and its cached copy, not guestIdKey or the cached guest token.
        SharedPreferences.Editor editor = new SyncPrefs().getPrefs().edit();
        editor.remove(PrefKeys.authTokenKey);
        editor.commit();
        cachedAuthToken = null;
    }


    public static void saveAuthToken(String theToken) {
        SharedPreferences.Editor editor = new SyncPrefs().getPrefs().edit();
        editor.putString(PrefKeys.authTokenKey, theToken);
        // commit writes synchronously, so the token is stored before the cache is updated and the
        // method returns.
        editor.commit();
        cachedAuthToken = theToken;
    }

    public static void addHeaders(Request.Builder requestBuilder) {
        requestBuilder.addHeader("Accept", "application/json")
                .addHeader("Content-type", "application/json")
                .addHeader("Cache-Control", "public, no-cache, no-store")
                .addHeader(userAgentHeader, System.getProperty(userAgentProperty))
                .addHeader(guestTokenHeader, getGuestToken())
                .addHeader("app_name", "com.example.songbook")
                .addHeader(appVersionHeader, "" + AppVersion.getInstance().getVersionCode());
        // The Authorization header is sent only when a user is held in memory and a non-null token
        // exists.
        if(UserManager.getCurrentUser() != null && getAuthToken() != null){
            requestBuilder.addHeader(authorizationHeader, getAuthToken());
        }
    }

    private static String getGuestToken(){
        if(cachedGuestToken != null){
            return cachedGuestToken;
        }else{
            SharedPreferences prefs = new SyncPrefs().getPrefs();
            cachedGuestToken = prefs.getString(PrefKeys.guestIdKey, null);
            // A missing or empty guest id is replaced by a random UUID. That UUID is saved with
            // apply, so later reads of guestIdKey return it.
            if(TextUtils.isEmpty(cachedGuestToken)){
                cachedGuestToken = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(PrefKeys.guestIdKey, cachedGuestToken);
                editor.apply();
            }
            return cachedGuestToken;
        }
    }

    private static String getAuthToken() {
        if (cachedAuthToken != null) {
            return cachedAuthToken;
        } else {
            // A null token is not cached as a value, so each call reads preferences again until a
            // token is saved.
            cachedAuthToken = new SyncPrefs().getPrefs().getString(PrefKeys.authTokenKey, null);
            return cachedAuthToken;
        }
    }
}
