/*
 * Runs Facebook login and then signs the user into the app's server. loginWithFacebook checks
 * connectivity, initialises the SDK if needed, clears the previous session, starts a
 * read-permission login and registers callbacks on the caller's CallbackManager. Those callbacks
 * fire once the hosting fragment forwards its activity results to that manager. A success stores
 * the token in preferences and calls signInToServer, which shows a progress dialog, fetches the
 * profile with a Graph me request and passes token and profile to UserManager.fetchUser. Cancel
 * and error report FAIL to cancelCallback.
 */
package com.test.Utils;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.FacebookCallback;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginHelper {
    private long startTime;
    /**
     * Set in signInToServer and dismissed from its Graph callback; a second sign-in replaces the
     * reference.
     */
    private ProgressDialog progressDialog;

    public void loginWithFacebook(final Fragment fragment
            , com.facebook.CallbackManager callbackManager, final ResultCallback resultCallback, final ResultCallback cancelCallback) {
        // Offline attempts stop here with a toast and an analytics event, and neither callback is
        // called.
        if(!MainThread.isNetworkAvailable()) {
            AnalyticsTracker.trackScreen("Fb_no_internet");
            DisplayUtils.showLongToast("You are offline. Wi-Fi and mobile data are unavailable.");
        } else {
            startTime = System.currentTimeMillis();
            if(!com.facebook.FacebookSdk.isInitialized()) {
                // sdkInitialize takes the application context, reached through the current
                // activity, so an activity must be in front.
                com.facebook.FacebookSdk.sdkInitialize(AppContext.getCurrentActivity().getApplicationContext());
            }
            com.facebook.login.LoginManager loginManager = com.facebook.login.LoginManager.getInstance();
            // logOut clears the SDK's current access token and profile before the new login
            // begins.
            loginManager.logOut();
            loginManager.logInWithReadPermissions(fragment, Arrays.asList("public_profile",
                    "email", "user_friends"));
            // Registering after the login call is still in time, because results only arrive later
            // through the fragment's activity result.
            loginManager.registerCallback(callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
                @Override
                public void onCancel() {
                    AnalyticsTracker.trackScreen("fb_on_cancel");
                    if (cancelCallback != null) {
                        cancelCallback.onResult(DisplayUtils.FetchStatus.FAIL, null);
                    }
                }

                @Override
                public void onSuccess(com.facebook.login.LoginResult loginResult) {
                    AnalyticsTracker.trackScreen("Fb_onSuccess");
                    AccessToken token = loginResult.getAccessToken();
                    //add token to prefs
                    SharedPreferences.Editor editor = DisplayUtils.getAppPreferences().edit();
                    editor.putString(PrefKeys.fbAccessIdKey, token.getToken());
                    editor.putString(PrefKeys.fbUserIdKey, token.getUserId());
                    editor.commit();
                    signInToServer(loginResult, fragment.getActivity(), resultCallback, true);
                }

                @Override
                public void onError(com.facebook.FacebookException error) {
                    AnalyticsTracker.trackScreen("fb_on_fail");
                    if (cancelCallback != null) {
                        cancelCallback.onResult(DisplayUtils.FetchStatus.FAIL, null);
                    }
                }
            });
        }
    }

    public void signInToServer(com.facebook.login.LoginResult loginResult
            , Context context, final ResultCallback resultCallback, final boolean invalidate) {
        // A new dialog is built on every call; touching outside does not dismiss it, and its
        // cancel listener does nothing.
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
            }
        });
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Logging in...");
        progressDialog.show();
        final AccessToken accessToken = loginResult.getAccessToken();
        Bundle params = new Bundle();
        // The fields parameter limits the me request to these profile fields; picture.type(large)
        // asks for the large picture.
        params.putString("fields", "id,name,first_name,gender,last_name,email,cover," +
                "picture.type(large)");
        GraphRequest request =
                GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, com.facebook.GraphResponse graphResponse) {
                        JSONObject info = graphResponse.getJSONObject();
                        JSONObject postObject = new JSONObject();
                        try {
                            // On a missing body or a non-200 status the dialog closes and no
                            // callback runs, so resultCallback never hears of this failure. If
                            // reading the status throws IOException, it is printed and the code
                            // carries on as if the request succeeded.
                            if(info == null || graphResponse.getConnection().getResponseCode() != 200) {
                                progressDialog.dismiss();
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            progressDialog.dismiss();
                            // The server payload carries the raw access token, the Graph profile
                            // object and fromFb true; a JSONException while building it is only
                            // printed, and fetchUser is then not called.
                            postObject.put("accessToken", accessToken.getToken());
                            postObject.put("userData", info);
                            postObject.put("fromFb", true);
                            AnalyticsTracker.trackScreen("sign_server_req");
                            UserManager.fetchUser(postObject, resultCallback, true,
                                    invalidate);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        request.setParameters(params);
        // executeAsync returns at once; onCompleted runs when the Graph response arrives.
        request.executeAsync();
    }

}
