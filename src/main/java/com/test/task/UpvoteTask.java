/*
 * Sends a vote change for one item. The constructor builds the request body from the item id, the
 * vote direction and the current user id. execute runs the task on the thread pool, or asks for
 * login first and retries after a successful one. onResult turns the server reply into SUCCESS or
 * FAIL. Unlike the post tasks, the body is built inside the task and the endpoint is a literal
 * path. Failures show a toast for a missing reply and for msc 600 or 610.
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
 * Sends an upvote or a vote removal for one item; the user id is read when the task is constructed.
 */
public class UpvoteTask extends StringAsyncTask {

    private JSONObject params = new JSONObject();

    private ResultCallback listener;
    private String response;
    private boolean upvote;

    /**
     * "db" is read here, when the task is created, and execute creates it only once a user is
     * logged in.
     */
    public UpvoteTask(String id, boolean upvote, ResultCallback listener) {
        this.listener = listener;
        this.upvote = upvote;
        try {
            params.put("id", id);
            params.put("toupvote", upvote);
            params.put("db", UserManager.getCurrentUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void execute(final String id, final boolean upvote,final ResultCallback listener) {
        if(UserManager.getCurrentUser() != null) {
            // Each call builds a new task, because an AsyncTask can be executed only once.
            new UpvoteTask(id, upvote, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        } else {
            AnalyticsTracker.trackScreen("upvote_w/o_login");
            AppContext.requestLogin(new ResultCallback() {
                @Override
                public void onResult(DisplayUtils.FetchStatus status, Object result) {
                    // Retries only after a successful login; a declined or failed login is
                    // reported to the listener as FAIL.
                    if (status.equals(DisplayUtils.FetchStatus.SUCCESS)) {
                        // The retry repeats the login check and, now that a user exists, builds
                        // the task.
                        execute(id, upvote, listener);
                    } else {
                        listener.onResult(DisplayUtils.FetchStatus.FAIL, null);
                    }
                }
            });
        }
    }

    @Override
    protected Void runInBackground(String... params) {
        // The reply is kept for onResult; a null value means the request produced no reply.
        response = ApiClient.post("api/v1/upvoteownvote", this.params);
        return null;
    }

    /**
     * A null reply shows a generic toast and fails. Invalid JSON leaves jsonObject null and fails
     * without a toast. A parsed reply succeeds only when msc is "700", and 600 or 610 show the
     * server message. The listener is called unchecked on every path, so it must be non-null.
     */
    protected void onResult(Void aVoid) {
        if(response == null) {
            DisplayUtils.showLongToast("Something went wrong try again");
            listener.onResult(DisplayUtils.FetchStatus.FAIL, null);
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean success = false;
        if(jsonObject != null) {
            if (jsonObject.optString("msc", "").equals("700")) {
                success = true;
            } else if (jsonObject.optString("msc", "").equals("600")) {
                DisplayUtils.showLongToast(jsonObject.optString("msg", "Something went wrong try again"));
            } else if (jsonObject.optString("msc", "").equals("610")) {
                DisplayUtils.showLongToast(jsonObject.optString("msg", "Something went wrong try again"));
            }
        }

        // The analytics label records the direction, "true" for an upvote and "false" for a
        // removal, and is logged only on success.
        if(success) {
            if(upvote) {
                AnalyticsTracker.trackEvent("Upvote", "true", "Ans");
            }else {
                AnalyticsTracker.trackEvent("Upvote", "false", "Ans");
            }
            listener.onResult(DisplayUtils.FetchStatus.SUCCESS, null);
        } else {
            listener.onResult(DisplayUtils.FetchStatus.FAIL, null);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        onResult(result);
    }


}
