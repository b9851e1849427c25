/*
 * AsyncTask base that forwards doInBackground to the overridable runInBackground; the default does
 * nothing and returns null.
 */
package com.test.Utils;

import android.os.AsyncTask;

public class StringAsyncTask extends AsyncTask<String, String, Void> {
    protected void onPreExecute() {
    }

    protected Void runInBackground(String... params) {
        return null;
    }

    @Override
    protected Void doInBackground(String... params) {
        return runInBackground(params);
    }
}
