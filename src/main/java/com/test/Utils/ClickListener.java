/*
 * Base click handler that passes a click to onUnlockedClick only while the shared static child
 * lock is off. While the lock is on, it posts a toast to the main thread and drops the click.
 */
package com.test.Utils;

import android.view.View;

public abstract class ClickListener implements View.OnClickListener {

    public static boolean childLockOn = false;
    public static boolean landscapeOnly;

    public static void setChildLock(boolean childLockOn) {
        // Logs the new state before storing it.
        AnalyticsTracker.trackEvent("child_lock", childLockOn + "", "");
        ClickListener.childLockOn = childLockOn;
    }

    public abstract void onUnlockedClick(View view);

    @Override
    public void onClick(View view) {
        if (childLockOn) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    DisplayUtils.showShortToast("Child lock is on, Switch it off");
                }
            });
        } else {
            onUnlockedClick(view);
        }
    }
}
