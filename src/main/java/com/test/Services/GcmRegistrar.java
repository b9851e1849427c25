/*
 * Obtains a GCM registration id, reports it to the backend and records in shared preferences
 * whether the backend accepted it. The id lives in a static field shared by both async tasks.
 * sendRegistrationIdToBackend posts the id when one is held; otherwise it calls
 * registerInBackground, which registers, stores the id and then calls back into
 * sendRegistrationIdToBackend through sendRegistration. The "sync" preference holds the outcome:
 * true only after the backend answers with msc 700, and false after a failed registration or any
 * other answer. Both tasks run on the thread pool executor and handle their results in
 * onPostExecute on the main thread.
 */
package com.test.Services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.test.Utils.ApiClient;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.SyncPrefs;
import com.test.Utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmRegistrar {

    /**
     * Created lazily by the first registration and reused afterwards.
     */
    static GoogleCloudMessaging gcm = null;
    /**
     * Assigned only when gcm.register returns, and never read back from preferences, so a fresh
     * process registers again before its first send.
     */
    private static String registrationId = null;

    public static boolean isSyncGcm() {
        if(DisplayUtils.loggingEnabled)Log.d("gcm", "in getSyncGCM");
        Context context = AppContext.getContext();
        boolean syncGcm = false;
        // Without an application context the flag reads as false instead of failing.
        if (context == null) {
            if(DisplayUtils.loggingEnabled)Log.d("gcm", "getSyncGCM: return false:  context is null");
            return syncGcm;
        }

       SharedPreferences prefs = SyncPrefs.getPrefs();
        syncGcm = prefs.getBoolean("sync", false);
        if(DisplayUtils.loggingEnabled)Log.d("gcm", "getSyncGCM: return " + syncGcm);
        return syncGcm;

    }

    public static void setSyncGcm(boolean sync){

        if(DisplayUtils.loggingEnabled)Log.d("gcm", "putSyncGCM: with" + sync);

        Context context = AppContext.getContext();
        // A missing context skips the write without any signal. The app version below is computed
        // only for the log line.
        if(context != null) {
            final SharedPreferences prefs = SyncPrefs.getPrefs();
            int appVersion = getAppVersion(context);
            if(DisplayUtils.loggingEnabled)Log.i("GCM", "Saving syncGSM on app version " + appVersion);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("sync", sync);
            // commit writes synchronously, so isSyncGcm sees the new value as soon as this
            // returns.
            editor.commit();
        }

    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, every caller gets an unchecked exception,
            // including the preference writers below.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    public static void storeRegistrationId(Context context, String regId, Boolean syncGcm) {
        final SharedPreferences prefs = SyncPrefs.getPrefs();
        int appVersion = getAppVersion(context);
        int sdkVersion = Build.VERSION.SDK_INT;
        Log.i("GCM", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.putInt("sdkVersion", sdkVersion);
        // The sync flag goes into the same commit as the id. Registration stores false here, so
        // the flag stays false until the backend confirms.
        editor.putBoolean("sync", syncGcm);
        editor.commit();
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    public static void registerInBackground(final RegistrationTarget target) {
       if(DisplayUtils.loggingEnabled)Log.d("GCM", "MainActivity: registerInBackground");
        // The task's result field and return value are not read; the outcome reaches onPostExecute
        // only through the static registrationId.
        new AsyncTask() {
            String result = "";

            @Override
            protected Object doInBackground(Object[] params) {

                String msg = "";
                try {
                    // If getInstance returns null the task ends early, and onPostExecute then sees
                    // whatever id was held before.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(AppContext.getContext());
                        if(gcm == null){
                            return null;
                        }
                    }
                    // register blocks on the network, which is why it runs in doInBackground. If
                    // it throws, registrationId keeps its previous value and the error survives
                    // only as a message.
                    registrationId = gcm.register(SyncPrefs.projectId);

                    msg = "Device registered, registration ID=" + registrationId;
                    if(DisplayUtils.loggingEnabled)Log.d("GCM", "MainActivity: gcm registered: " + msg);

                    // Persist the regID.
                    storeRegistrationId(AppContext.getContext(), registrationId, false);

                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();

                }
                result = msg;
                return null;
            }

            @Override
            protected void onPostExecute(Object msg) {

                // A usable id goes on to the backend send; otherwise the sync flag is cleared and
                // nothing retries.
                if(registrationId != null && !registrationId.isEmpty()) {
                    if (DisplayUtils.loggingEnabled)
                        Log.d("GCM", "registerInBackground: registration id =" + registrationId);

                    sendRegistration(target);
                }else{
                    setSyncGcm(false);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    /**
     * Sends the registration ID to the server over HTTP; registers first
     * when no registration ID is held yet.
     */
    public static void sendRegistrationIdToBackend(final RegistrationTarget target, final ResultCallback callback) {

        // Without an id the send is deferred. registerInBackground registers and, on success,
        // calls this method again with the id set, so the second call takes this branch. If
        // registration fails the chain ends with sync false.
        if(registrationId != null && !registrationId.equals("")) {
            new AsyncTask() {

                String endpoint = "";
                String response;
                JSONObject params = new JSONObject();

                @Override
                protected void onPreExecute() {
                    // The endpoint depends on the reason the id is being sent: login, logout or
                    // guest registration.
                    switch (target) {
                        case Login:
                            endpoint = "api/v1/loginappbaby";
                            break;

                        case Logout:
                            endpoint = "logout-app";
                            break;

                        case guest:
                            endpoint = "api/v1/registerappbaby";
                            break;

                        default:
                            endpoint = "register-app";
                            break;
                    }

                    if(DisplayUtils.loggingEnabled)Log.d("gcm", "sendRegistrationIdToBackend: share reg id regid = " + registrationId);

                    try {
                        // The payload always carries reg_id and the installed versionCode.
                        params.put("reg_id", registrationId);
                        params.put("app_ver", getAppVersion(AppContext.getContext()));
                        // The user id is added only when a user is signed in.
                        if (UserManager.getCurrentUser() != null) {
                            params.put("user_id", UserManager.getCurrentUserId());
                        }
                    } catch (JSONException e) {
                        if(DisplayUtils.loggingEnabled)e.printStackTrace();
                    }
                }
                @Override
                protected Object doInBackground(Object[] params) {

                    // this.params is the task's JSONObject field, not the varargs argument of the
                    // same name.
                    response = ApiClient.fetch(endpoint, 2, this.params);
                    return null;
                }

                @Override
                protected void onPostExecute(Object jsonOjb) {

                    if (response != null) {
                        if(DisplayUtils.loggingEnabled)Log.d("gcm", "reg id  = " + response);
                        String status = null;
                        try {
                            // A body that is not JSON leaves status null, and one without msc
                            // gives an empty string; both fall to the else branch.
                            status = new JSONObject(response).optString("msc", "");
                        } catch (JSONException e) {
                            if(DisplayUtils.loggingEnabled)e.printStackTrace();
                        }
                        // Only msc 700 counts as accepted and sets the sync flag; any other code
                        // clears it.
                        if (("700").equals(status)) {
                            setSyncGcm(true);
                        } else {
                            setSyncGcm(false);
                        }
                    } else {
                        // A null response leaves the stored flag unchanged.
                        if(DisplayUtils.loggingEnabled)Log.d("gcm", "share reg id response is null ");
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        }else{
            registerInBackground(target);
        }
    }

    /**
     * A shortcut for callers without a result callback; registerInBackground uses it to resume the
     * deferred send.
     */
    public static void sendRegistration(final RegistrationTarget target) {
        sendRegistrationIdToBackend(target, null);
    }



    /**
     * Selects the backend endpoint in sendRegistrationIdToBackend.
     */
    public enum RegistrationTarget{Login, Logout, guest};

}
