package com.test.Fragments;

import android.app.Fragment;

/**
 * Base of the app's screens. The host Activity asks the top screen before going back.
 */
public class BaseFragment extends Fragment {

    /**
     * True lets Back close this screen; false keeps it.
     */
    public Boolean onBackPressed() {
        // BaseActivity keeps the screen only on an explicit false, so null acts like true.
        return true;
    }

    /**
     * Whether the toolbar should show while this screen is on top.
     */
    public Boolean shouldShowToolbar() {
        return true;
    }
}
