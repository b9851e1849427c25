/*
 * Runs once at process start: sets up Crashlytics through Fabric and Fresco, then publishes a
 * main-looper Handler and the application Context in static fields and passes the Application to
 * AppContext.init.
 */
package com.test.Utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

public class AnalyticsApplication extends Application {

    private boolean initialized = false;
    public volatile static Handler mainHandler;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // third-party SDK initialisation
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
        com.facebook.drawee.backends.pipeline.Fresco.initialize(this);
        // The handler is bound to the main looper, so anything posted to it runs on the UI thread.
        mainHandler = new Handler(getApplicationContext().getMainLooper());
        appContext = this;
        AppContext.init(this);
    }
}
