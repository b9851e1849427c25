/*
 * Posts a video entry using the same steps as QaPostTask. execute fills "db" and "fb_id" unless
 * the caller set "db", or asks for login first and retries after a successful one. The listener
 * gets HOLD before the request, then SUCCESS or FAIL once msc is checked for "700". Analytics
 * events use the "QA_Posted" names, so video posts are counted under the same event as questions.
 */
package com.test.task;

import android.os.AsyncTask;

import com.test.Utils.ApiClient;
import com.test.Utils.ApiPaths;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.StringAsyncTask;
import com.test.Utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPostTask extends StringAsyncTask {

    private JSONObject params = new JSONObject();

    private ResultCallback listener;
    private String response;


    public VideoPostTask(JSONObject params, ResultCallback listener) {
        this.params = params;
        this.listener = listener;
    }

    /**
     * params is changed in place, so the caller's object gains "db" and "fb_id".
     */
    public static void execute(final JSONObject params, final ResultCallback listener) {
        if (UserManager.getCurrentUser() != null) {
            if (!params.has("db")) {
                try {
                    params.put("db", UserManager.getCurrentUserId());
                    params.put("fb_id", UserManager.getCurrentUser().getFbId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            new VideoPostTask(params, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        } else {
            AnalyticsTracker.trackScreen("vp_w/o_login");
            AppContext.requestLogin(new ResultCallback() {
                @Override
                public void onResult(DisplayUtils.FetchStatus status, Object result) {
                    // Retries only after a successful login; a declined or failed login is
                    // reported to the listener as FAIL.
                    if (status.equals(DisplayUtils.FetchStatus.SUCCESS)) {
                        execute(params,listener);
                    } else {
                        listener.onResult(DisplayUtils.FetchStatus.FAIL, null);
                    }
                }
            });
        }
    }

    @Override
    protected void onPreExecute() {
        // Sent on the main thread before the background post; the listener is called without a
        // null check here and in onResult.
        listener.onResult(DisplayUtils.FetchStatus.HOLD, null);
    }

    @Override
    protected Void runInBackground(String... params) {
        // The reply is stored for parseSuccess; a null value means no reply arrived.
        response = ApiClient.post(ApiPaths.createYoutubeVideoPath, this.params);
        return null;
    }

    /**
     * SUCCESS carries no data, so callers get no id for the new entry, and a missing reply is
     * logged as the text "null".
     */
    protected void onResult(Void aVoid) {
        boolean success = parseSuccess(response);
        if (success) {
            AnalyticsTracker.trackEvent("QA_Posted", "true", "QA");
            listener.onResult(DisplayUtils.FetchStatus.SUCCESS, null);
        } else {
            AnalyticsTracker.trackEvent("QA_Posted", "false", response + "");
            listener.onResult(DisplayUtils.FetchStatus.FAIL, null);
        }
    }

    /**
     * Returns true only for msc "700". A null reply, invalid JSON, "610" and unknown codes give
     * false, and only "600" shows the server's "msg", or the fallback text when it is absent.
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
        if(jsonObject.optString("msc", "").equals("700")){
            success = true;
        } else if(jsonObject.optString("msc", "").equals("600")){
            DisplayUtils.showLongToast(jsonObject.optString("msg", "Something went wrong try again"));
        } else if(jsonObject.optString("msc", "").equals("610")){
        }
        return success;
    }

    @Override
    protected void onPostExecute(Void result) {
        onResult(result);
    }
}
