/*
 * Sends a new question to the server. execute fills "db" and "fb_id" from the logged-in user, or
 * first requests login and retries only after a successful one. onPreExecute sends HOLD on the
 * main thread before the background post. After the post, parseSuccess reduces the stored reply to
 * a boolean, and onResult reports SUCCESS with no data, or FAIL.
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

/**
 * Posts a question. The listener gets HOLD first, then SUCCESS or FAIL (only FAIL when the login
 * it asks for is declined), and must be non-null.
 */
public class QaPostTask extends StringAsyncTask {

    private JSONObject params = new JSONObject();

    private ResultCallback listener;
    private String response;


    public QaPostTask(JSONObject params, ResultCallback listener) {
        this.params = params;
        this.listener = listener;
    }

    public static void execute(final JSONObject params, final ResultCallback listener) {
        if (UserManager.getCurrentUser() != null) {
            // Both keys are filled only when "db" is absent. A caller that sets "db" itself gets
            // no "fb_id" added.
            if (!params.has("db")) {
                try {
                    params.put("db", UserManager.getCurrentUserId());
                    params.put("fb_id", UserManager.getCurrentUser().getFbId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The params object is the caller's own, now carrying the added keys, and the task
            // keeps a reference to it.
            new QaPostTask(params, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        } else {
            AnalyticsTracker.trackScreen("qa_w/o_login");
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
        // Runs for every started task, including one started by the retry after login, so the
        // listener is called unchecked here and must be non-null.
        listener.onResult(DisplayUtils.FetchStatus.HOLD, null);
    }

    @Override
    protected Void runInBackground(String... params) {
        response = ApiClient.post(ApiPaths.createQuestionPath, this.params);
        return null;
    }

    protected void onResult(Void aVoid) {
        boolean success = parseSuccess(response);
        if (success) {
            AnalyticsTracker.trackEvent("QA_Posted", "true", "QA");
            listener.onResult(DisplayUtils.FetchStatus.SUCCESS, null);
        } else {
            // response + "" logs the text "null" when no reply arrived.
            AnalyticsTracker.trackEvent("QA_Posted", "false", response + "");
            listener.onResult(DisplayUtils.FetchStatus.FAIL, null);
        }
    }

    /**
     * Returns true only when msc is "700". A null reply or invalid JSON gives false. "600" also
     * shows the server message, while "610" and any other code give false with no toast. Example:
     * {"msc":"610","msg":"x"} gives false and shows nothing.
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
