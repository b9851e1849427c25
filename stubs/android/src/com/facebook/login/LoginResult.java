// Stand-in for the Facebook SDK (plain stand-in, not the served SDK): what a completed login
// hands to its callback.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Token only; the SDK's LoginResult also lists granted and declined permissions.
 */
public final class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
