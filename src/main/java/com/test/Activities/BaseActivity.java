package com.test.Activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.rhymebox.rain.R;
import com.test.Fragments.BaseFragment;
import com.test.Utils.AppContext;

/**
 * Host of the app's screens: keeps AppContext's current Activity and lets the top screen in
 * R.id.container decide on Back.
 */
public class BaseActivity extends AppCompatActivity {

    private boolean inForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.init(this);
        AppContext.setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
        // Another Activity's onCreate makes itself current, so coming back to this one must set it
        // again.
        AppContext.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so isInForeground is already false while the rest of the
        // pause runs.
        inForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Another Activity may already be current; only this one is cleared.
        if (AppContext.getCurrentActivity() == this) {
            AppContext.setCurrentActivity(null);
        }
        super.onDestroy();
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isInForeground() {
        return inForeground;
    }

    /**
     * Screens ask for permissions through this Activity; the answer goes on to the top screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The top screen is whichever fragment sits in R.id.container; with none, only the
        // Activity handles the result.
        Fragment top = getFragmentManager().findFragmentById(R.id.container);
        if (top != null) {
            top.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment top = getFragmentManager().findFragmentById(R.id.container);
        // Only an explicit false keeps the screen; true, null or a fragment that is not a
        // BaseFragment lets Back proceed.
        if (top instanceof BaseFragment && Boolean.FALSE.equals(((BaseFragment) top).onBackPressed())) {
            return;
        }
        super.onBackPressed();
    }
}
