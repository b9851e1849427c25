/*
 * Posts an answer off the main thread and reports the outcome through a ResultCallback. The static
 * execute method adds the current user id under "db" unless the caller set it, then starts the
 * task on the shared thread pool. Without a logged-in user it asks for login first, and after a
 * SUCCESS it calls itself again with the same params. runInBackground stores the raw reply, and
 * onPostExecute parses it on the main thread. msc "700" means success and carries the new answer
 * id; anything else is FAIL.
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

public class AnswerPostTask extends StringAsyncTask {

    private JSONObject params = new JSONObject();

    private ResultCallback listener;
    /**
     * Written on the background thread in runInBackground and read in onResult after
     * onPostExecute; AsyncTask runs these steps in that order.
     */
    private String response;


    public AnswerPostTask(JSONObject params, ResultCallback listener) {
        this.params = params;
        this.listener = listener;
    }

    /**
     * params is changed in place, so the caller's object gains "db".
     */
    public static void execute(final JSONObject params, final ResultCallback listener) {
        if (UserManager.getCurrentUser() != null) {
            // Only the user id is added here, not fb_id, unlike the other post tasks.
            if (!params.has("db")) {
                try {
                    params.put("db", UserManager.getCurrentUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs on the parallel pool rather than the default serial executor. The three nulls
            // are varargs that runInBackground ignores.
            new AnswerPostTask(params, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        } else {
            AnalyticsTracker.trackScreen("ans_w/o_login");
            AppContext.requestLogin(new ResultCallback() {
                @Override
                public void onResult(DisplayUtils.FetchStatus status, Object result) {
                    if (status.equals(DisplayUtils.FetchStatus.SUCCESS)) {
                        AnswerPostTask.execute(params, listener);
                    } else {
                        // A failed login passes its own status through rather than FAIL. The
                        // listener is called here without a null check, so it must be non-null on
                        // this path.
                        listener.onResult(status, null);
                    }
                }
            });
        }
    }

    @Override
    protected Void runInBackground(String... params) {
        response = ApiClient.post(ApiPaths.createAnswerPath, this.params);
        return null;
    }

    /**
     * Calls a non-null listener once on every path. A null or unparseable reply, msc 600 or 610,
     * and any other code all give FAIL.
     */
    protected void onResult(Void aVoid) {
        if (response == null) {
            AnalyticsTracker.trackEvent("AnswerPost", "false", response + "");
            if (listener != null) {
                listener.onResult(DisplayUtils.FetchStatus.FAIL, null);
            }
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            AnalyticsTracker.trackEvent("AnswerPost", "false", response + "");
            if (listener != null) {
                listener.onResult(DisplayUtils.FetchStatus.FAIL, null);
            }
            return;
        }
        String errorCode = jsonObject.optString("msc", "");
        if (errorCode.equals("700")) {
            AnalyticsTracker.trackEvent("AnswerPost", "true", "Ans");
            JSONObject data = jsonObject.optJSONObject("data");
            // A reply with msc 700 but no "data" object still reports SUCCESS, with a null answer
            // id.
            final String answerId = data != null ? data.optString("id") : null;
            if (listener != null) {
                listener.onResult(DisplayUtils.FetchStatus.SUCCESS, answerId);
            }
        } else if (errorCode.equals("600")) {
            // For 600 and 610 the server's "msg" is shown, or the fallback text when "msg" is
            // absent. Unknown codes show nothing and log no event.
            DisplayUtils.showLongToast(jsonObject.optString("msg", "Something went wrong try again"));
            AnalyticsTracker.trackEvent("AnswerPost", "false", response + "");
            if (listener != null) {
                listener.onResult(DisplayUtils.FetchStatus.FAIL, null);
            }
        } else if (errorCode.equals("610")) {
            DisplayUtils.showLongToast(jsonObject.optString("msg", "Something went wrong try again"));

            AnalyticsTracker.trackEvent("AnswerPost", "false", response + "");
            if (listener != null) {
                listener.onResult(DisplayUtils.FetchStatus.FAIL, null);
            }
        } else if (listener != null) {
            listener.onResult(DisplayUtils.FetchStatus.FAIL, null);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        onResult(result);
    }
}
