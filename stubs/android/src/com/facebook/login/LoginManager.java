// Stand-in for the Facebook SDK (sign-in service; a plain stand-in, not the served SDK). There is
// no login screen: a login answers at once, on the main looper, through the fragment's
// onActivityResult (which hands it to the CallbackManager). It completes only for an account a
// test's own call set with setAccount, issuing a new token for it; otherwise it cancels.
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;
import java.util.UUID;

public final class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 0x4642;
    private static LoginManager instance;
    private static volatile JSONObject account;

    private AccessToken currentToken;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Only tests call this: the account (Graph fields, at least "id") that later logins sign in
     * to, or null so that logins cancel.
     */
    public static void setAccount(JSONObject testAccount) {
        account = testAccount;
    }

    /**
     * Clears only this manager's token; the real SDK also clears the current AccessToken and
     * Profile.
     */
    public void logOut() {
        currentToken = null;
    }

    /**
     * The permissions are ignored; the real SDK requests them from the user.
     */
    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final int resultCode = account != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(LOGIN_REQUEST_CODE, resultCode, null);
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                JSONObject signedIn = account;
                if (resultCode != Activity.RESULT_OK || signedIn == null) {
                    currentToken = null;
                    callback.onCancel();
                } else {
                    currentToken = new AccessToken(UUID.randomUUID().toString(), signedIn.optString("id"));
                    callback.onSuccess(new LoginResult(currentToken));
                }
                return true;
            }
        });
    }

    /** The signed-in account for a token this manager issued and has not logged out, else null. */
    public JSONObject getAccount(AccessToken token) {
        return token != null && token == currentToken ? account : null;
    }
}
