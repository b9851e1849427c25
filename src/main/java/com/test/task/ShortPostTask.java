/*
 * Posts params to whichever endpoint the caller names and hands the raw reply back on success.
 * Login handling matches the other post tasks. After a declined login, though, the listener
 * receives the login status itself rather than FAIL. No HOLD status is sent before the request,
 * because onPreExecute is empty. Success means msc "700", as checked by parseSuccess.
 */
package com.test.task;

import android.os.AsyncTask;

import com.test.Utils.ApiClient;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.StringAsyncTask;
import com.test.Utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to the endpoint named by path and reports SUCCESS with the raw response, or FAIL.
 */
public class ShortPostTask extends StringAsyncTask {

    private JSONObject params = new JSONObject();
    private ResultCallback listener;
    private String response;
    /**
     * Endpoint string passed unchanged to ApiClient.post on the background thread.
     */
    private String path;


    public ShortPostTask( String path,JSONObject params, ResultCallback listener) {
        this.params = params;
        this.listener = listener;
        this.path = path;
    }

    public static void execute( String path,final JSONObject params, final ResultCallback listener) {
        if (UserManager.getCurrentUser() != null) {
            // The user id and fb_id are added only when "db" is absent, so a caller that supplies
            // "db" must also supply fb_id.
            if (!params.has("db")) {
                try {
                    params.put("db", UserManager.getCurrentUserId());
                    params.put("fb_id", UserManager.getCurrentUser().getFbId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The path, the params with their added keys and the listener go into the task, which
            // then runs on the parallel pool.
            new ShortPostTask(path,params, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        } else {
            AnalyticsTracker.trackScreen("ap_w/o_login");
            AppContext.requestLogin(new ResultCallback() {
                @Override
                public void onResult(DisplayUtils.FetchStatus status, Object result) {
                    if (status.equals(DisplayUtils.FetchStatus.SUCCESS)) {
                        // The retry reuses the same path and params object, so keys added on a
                        // later pass land in the caller's object.
                        ShortPostTask.execute(path,params, listener);
                    } else {
                        // The listener is called here without a null check, unlike in onResult, so
                        // it must be non-null whenever login is required.
                        listener.onResult(status, null);
                    }
                }
            });
        }
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void runInBackground(String... params) {
        response = ApiClient.post(path, this.params);
        return null;
    }

    protected void onResult(Void aVoid) {
        boolean success = parseSuccess(response);
        if (success) {
            AnalyticsTracker.trackEvent("SHORT_Posted", "true", "QA");
            if (listener != null) {
                // The listener receives the unparsed reply string so the caller can read fields
                // beyond msc.
                listener.onResult(DisplayUtils.FetchStatus.SUCCESS, response);
            }
        } else {
            // A missing reply is logged as the text "null".
            AnalyticsTracker.trackEvent("SHORT_Posted", "false", response + "");
            if (listener != null) {
                listener.onResult(DisplayUtils.FetchStatus.FAIL, null);
            }
        }
    }

    /**
     * Returns true only for msc "700". A null reply, invalid JSON, "610" or an unknown code give
     * false, and only "600" shows the server message.
     */
    private boolean parseSuccess(String response) {
        boolean success = false;
        if (response == null) {
            return success;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return success;
        }
        if (jsonObject.optString("msc", "").equals("700")) {
            success = true;
        } else if (jsonObject.optString("msc", "").equals("600")) {
            DisplayUtils.showLongToast(jsonObject.optString("msg", "Something went wrong try again"));
        } else if (jsonObject.optString("msc", "").equals("610")) {
        }
        return success;
    }

    @Override
    protected void onPostExecute(Void result) {
        onResult(result);
    }

}
