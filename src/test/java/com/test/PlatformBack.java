package com.test;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's Activity.onBackPressed only finishes the Activity; the platform's first pops the
 * framework fragment back stack (the app's screens). Set for every test in robolectric.properties.
 */
@Implements(Activity.class)
public class PlatformBack extends ShadowActivity {
    @RealObject Activity real;

    @Implementation
    protected void onBackPressed() {
        // One screen is popped per back; only with an empty back stack does the Activity finish.
        if (!real.getFragmentManager().popBackStackImmediate()) real.finish();
    }
}
