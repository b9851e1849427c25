package com.test.Utils;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.f_2;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginHelper {
    private long startTime;
    private ProgressDialog progressDialog;

    public void loginWithFacebook(final Fragment fragment
            , com.facebook.d_2 callbackManager, final ResultCallback resultCallback, final ResultCallback cancelCallback) {
        if(!MainThread.isNetworkAvailable()) {
            AnalyticsTracker.trackScreen("Fb_no_internet");
            DisplayUtils.showLongToast("You are offline. Wi-Fi and mobile data are unavailable.");
        } else {
            startTime = System.currentTimeMillis();
            if(!com.facebook.k.a()) {
                com.facebook.k.a(AppContext.getCurrentActivity().getApplicationContext());
            }
            com.facebook.login.f loginManager = com.facebook.login.f.a();
            loginManager.b();
            loginManager.a(fragment, Arrays.asList("public_profile",
                    "email", "user_friends"));
            loginManager.a(callbackManager, new f_2<com.facebook.login.g>() {
                @Override
                public void a() {
                    AnalyticsTracker.trackScreen("fb_on_cancel");
                }

                @Override
                public void a(com.facebook.login.g loginResult) {
                    AnalyticsTracker.trackScreen("Fb_onSuccess");
                    AccessToken token = loginResult.a();
                    //add token to prefs
                    SharedPreferences.Editor editor = DisplayUtils.getAppPreferences().edit();
                    editor.putString(PrefKeys.fbAccessIdKey, token.b());
                    editor.putString(PrefKeys.fbUserIdKey, token.i());
                    editor.commit();
                    signInToServer(loginResult, fragment.getActivity(), resultCallback, true);
                }

                @Override
                public void a(com.facebook.i error) {
                    AnalyticsTracker.trackScreen("fb_on_fail");
                    if (cancelCallback != null) {
                        cancelCallback.onResult(DisplayUtils.ResultCode.FAIL, null);
                    }
                }
            });
        }
    }

    public void signInToServer(com.facebook.login.g loginResult
            , Context context, final ResultCallback resultCallback, final boolean invalidate) {
        progressDialog = new ProgressDialog(context, 3);
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
            }
        });
        progressDialog.setProgressStyle(0);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Logging in...");
        progressDialog.show();
        final AccessToken accessToken = loginResult.a();
        Bundle params = new Bundle();
        params.putString("fields", "id,name,first_name,gender,last_name,email,cover," +
                "picture.type(large)");
        GraphRequest request =
                GraphRequest.a(accessToken, new GraphRequest.c_2() {
                    @Override
                    public void a(JSONObject object, com.facebook.p graphResponse) {
                        JSONObject info = graphResponse.b();
                        JSONObject postObject = new JSONObject();
                        try {
                            if(info == null || graphResponse.c().getResponseCode() != 200) {
                                progressDialog.dismiss();
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            progressDialog.dismiss();
                            postObject.put("accessToken", accessToken.b());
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
        request.a(params);
        request.j();
    }

}
