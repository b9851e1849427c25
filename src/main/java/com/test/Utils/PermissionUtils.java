/*
 * Runtime permission helpers built on the shared app context. One shows an explanatory dialog
 * whose OK button logs an event and requests the given permissions under the caller's code; the
 * other checks whether a single permission is granted.
 */
package com.test.Utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

public class PermissionUtils {

    public static int requestCode = 1;

    public static void requestPermissionWithDialog(String message, final String permissions[], final int code){
        Log.d("Permission", "Denied");
        AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getContext());
        builder.setTitle("Permission Required");
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsTracker.trackEvent("storage_permission", "shown", "");
                // The cast needs AppContext.getContext() to be an Activity when OK is tapped; the
                // result comes back to it under code.
                ActivityCompat.requestPermissions((Activity) AppContext.getContext(), permissions, code);
            }
        });
        builder.show();
    }

    public static boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(AppContext.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
