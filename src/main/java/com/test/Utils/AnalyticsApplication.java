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
        b.a.a.a.c_2.a(this, new com.a.a.a_2());
        com.facebook.drawee.a.a.c_2.a(this);
        mainHandler = new Handler(getApplicationContext().getMainLooper());
        appContext = this;
    }
}
