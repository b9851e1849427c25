// Stand-in for the Facebook SDK (plain stand-in, not the served SDK): the Graph /me request.
// It answers on the main looper with the requested fields of the account signed in with the
// token (see LoginManager.setAccount), or with no object and status 400 for any other token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = answer();
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse answer() {
        JSONObject account = LoginManager.getInstance().getAccount(accessToken);
        if (account == null) {
            return new GraphResponse(null, 400);
        }
        // "fields" lists names, some with modifiers ("picture.type(large)"); without it, id and name.
        String fields = parameters.getString("fields", "id,name");
        JSONObject answer = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                // Modifiers are dropped and the stored value is returned as is, unlike the Graph
                // API, which applies them.
                String name = field.trim().split("[.{]")[0];
                if (account.has(name)) {
                    answer.put(name, account.get(name));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GraphResponse(answer, 200);
    }
}
