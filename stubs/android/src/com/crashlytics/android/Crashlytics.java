// Stand-in for Crashlytics crash reporting (not served here): logged exceptions are kept in a
// list instead of being reported.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final List<Throwable> loggedExceptions = new ArrayList<>();

    public static void logException(Throwable throwable) {
        synchronized (loggedExceptions) {
            loggedExceptions.add(throwable);
        }
    }
}
