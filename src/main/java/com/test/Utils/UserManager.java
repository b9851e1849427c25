/*
 * Holds the logged-in user and local tag overrides in static fields, and runs login and logout
 * requests on the thread pool. loginAsync, also reached through fetchUser, starts a LoginTask that
 * posts the request JSON to the signup path in the background. When the task completes, it reads
 * the status code, stores the user, posts the login event and calls the callback. logout posts an
 * empty JSON body and clears user state only when the server reports success.
 */
package com.test.Utils;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import com.test.Activities.BaseActivity;
import com.test.Services.GcmRegistrar;
import com.test.Utils.events.EventManager;
import com.test.choice.User;
import com.test.task.ShortPostTask;

public class UserManager {

    public static User currentUser = null;
    /**
     * addTag and removeTag move a name into one set and out of the other, so each name is in at
     * most one set through these methods.
     */
    private static HashSet<String> tagsAdded = new HashSet<>();
    private static HashSet<String> tagsRemoved = new HashSet<>();

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void addTag(String tagName){
        tagsAdded.add(tagName);
        tagsRemoved.remove(tagName);
    }

    public static void setCurrentUser(JSONObject jsonObject) {
        if (jsonObject != null) {
            currentUser = User.fromJson(jsonObject);
            if(!GcmRegistrar.isSyncGcm()){
                GcmRegistrar.sendRegistration(GcmRegistrar.RegistrationTarget.Login);
            }
        }
    }

    public static void fetchUser(JSONObject jsonObject, ResultCallback callback, boolean showProgressDialog, boolean shouldCloseOnSuccess) {
        loginAsync(jsonObject, callback, showProgressDialog, shouldCloseOnSuccess);
    }

    /**
     * With no current user the answer is false. Otherwise a local add or remove overrides
     * serverValue, which is returned only for tags not changed locally.
     */
    public static boolean hasTag(String tagName, boolean serverValue){
        boolean result = serverValue;

        User user = getCurrentUser();

        if(user == null){
            result = false;
        }else if(tagsAdded.contains(tagName) && !tagsRemoved.contains(tagName)) {
            result = true;
        }else if(tagsRemoved.contains(tagName) && !tagsAdded.contains(tagName)){
            result = false;
        }

        return result;
    }

    /**
     * Callers must ensure a user is set, because currentUser is dereferenced without a check.
     */
    public static String getCurrentUserId() {
        return currentUser.getUserId();
    }

    public static void removeTag(String tagName){
        tagsAdded.remove(tagName);
        tagsRemoved.add(tagName);
    }

    public static void  saveUser(JSONObject jsonUser){
        if(jsonUser != null) {
            setCurrentUser(jsonUser);
            // Both edits are committed synchronously, so the stored user matches jsonUser when
            // saveUser returns.
            SharedPreferences.Editor loggedInEditor = PrefKeys.getPrefs().edit();
            loggedInEditor.remove(PrefKeys.loggedInUserKey);
            loggedInEditor.commit();
            loggedInEditor.putString(PrefKeys.loggedInUserKey, jsonUser.toString());
            loggedInEditor.commit();
        }
    }

    /**
     * Fields carry the request and the outcome from the background step to onPostExecute.
     * showDialog is only reported to analytics, and closeOnSuccess decides whether the foreground
     * activity is closed.
     */
    protected static class LoginTask extends StringAsyncTask {
        JSONObject requestJson;
        String responseText;
        JSONObject responseJson;
        String message;
        boolean loggedIn = false;
        ResultCallback callback;
        boolean showDialog;
        boolean closeOnSuccess;
        public LoginTask(JSONObject requestJson,ResultCallback callback, boolean showProgressDialog, boolean shouldCloseOnSuccess) {
            this.requestJson = requestJson;
            this.callback = callback;
            this.showDialog = showProgressDialog;
            this.closeOnSuccess = shouldCloseOnSuccess;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void runInBackground(String... params) {
            // Only the raw response text is kept here; it is parsed in onPostExecute.
            responseText = ApiClient.postJson(ApiPaths.signupPath, requestJson, true);
            return null;
        }

        protected void onPostExecute(Void v) {
            if (DisplayUtils.loggingEnabled) {
                Log.d(EventNames.api, " :" + responseText);
            }
            if (!TextUtils.isEmpty(responseText)) {
                try {
                    responseJson = new JSONObject(responseText);
                    if (responseJson != null) {
                        String msc = responseJson.optString("msc", "");

                        // An msc of "700" is treated as success and "600" as a failure with the
                        // server's msg. Any other code gets a generic toast, and the codes are
                        // compared as strings.
                        if("700".equals(msc)){
                            loggedIn = true;
                            SharedPreferences.Editor loggedInEditor = PrefKeys.getPrefs().edit();
                            loggedInEditor.putBoolean(PrefKeys.isSignedUp, true);
                            loggedInEditor.putBoolean(PrefKeys.isLoggedIn, true);
                            JSONObject dataObj = responseJson.optJSONObject("data");
                            if(dataObj != null && dataObj.has("user")) {
                                JSONObject userJsonObject = dataObj.optJSONObject("user");
                                loggedInEditor.putString(PrefKeys.loggedInUserKey, userJsonObject.toString());
                                loggedInEditor.apply();
                                // The sync flag is cleared first because setCurrentUser sends a
                                // login registration only when GcmRegistrar.isSyncGcm() is false.
                                GcmRegistrar.setSyncGcm(false);
                                setCurrentUser(userJsonObject);
                                EventManager.getInstance().post(AppEvents.login);
                                message = responseJson.optString("msg");

                                // The callback is reached only on success with a user object. The
                                // failure branches and a JSON error show a toast or just log, and
                                // never call it.
                                if (callback != null) {
                                    callback.onResult(DisplayUtils.FetchStatus.SUCCESS, null);
                                }
                            }
                            AnalyticsTracker.trackSignUpResult(true, "" + this.showDialog);

                            // The screen is closed only if the current context is a BaseActivity
                            // that is still in the foreground.
                            if(closeOnSuccess && AppContext.getContext() instanceof BaseActivity && ((BaseActivity)AppContext.getContext()).isInForeground()){
                                ((BaseActivity)AppContext.getContext()).onBackPressed();
                            }

                        }else if("600".equals(msc)){
                            loggedIn = false;
                            message = responseJson.optString("msg", "Something went wrong try again");
                            Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_LONG).show();
                            AnalyticsTracker.trackSignUpResult(false, message);
                        }else{
                            Toast.makeText(AppContext.getContext(), "Something went wrong, Try again", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    // Unparseable JSON is only printed, with no toast, analytics event or
                    // callback.
                    e.printStackTrace();
                }
            }else {
                AnalyticsTracker.trackSignUpResult(false, "response empty");
                Toast.makeText(AppContext.getContext(), "Something went wrong, Try again.", Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void loginAsync(JSONObject requestBody, ResultCallback callback, boolean showProgressDialog, boolean shouldCloseOnSuccess) {
        LoginTask task = new LoginTask(requestBody, callback, showProgressDialog, shouldCloseOnSuccess);
        // THREAD_POOL_EXECUTOR lets this task run in parallel rather than waiting on AsyncTask's
        // default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public static String getCurrentUserName() {
        if (currentUser != null) {
            return currentUser.getName();
        }
        return null;
    }

    public static void logout() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(DisplayUtils.FetchStatus resultStatus, final Object results) {
                // Local user state, the stored user and the auth token are cleared only after the
                // server confirms the logout.
                if (resultStatus.equals(DisplayUtils.FetchStatus.SUCCESS)) {
                    currentUser = null;
                    SyncPrefs.clearLoggedInUser();
                    RequestHeaders.clearAuthToken();
                    // The events are posted after the user and token are cleared, so listeners
                    // already see the logged-out state.
                    EventManager.getInstance().post(AppEvents.logout);
                    EventManager.getInstance().post(AppEvents.userCleared);
                } else {
                    DisplayUtils.showShortToast("Unable to logout, try again");
                }
            }
        };
        JSONObject json = new JSONObject();
        // The logout request carries an empty JSON object, and the callback above decides what is
        // cleared.
        ShortPostTask task = new ShortPostTask(ApiPaths.logoutPath, json, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }
}
