package com.test.Services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.test.Utils.DisplayUtils;

/**
 * Hands each incoming push to GcmNotificationService, which is started under a wake lock held by
 * the base class.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(DisplayUtils.loggingEnabled)Log.d("gcm", "GcmBroadcastReceiver: onReceive");
        // Explicitly specify that GcmNotificationService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmNotificationService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, intent.setComponent(comp));
        // Marks the broadcast as handled so later receivers see a success result.
        setResultCode(Activity.RESULT_OK);
    }
}
