package com.test.Utils;

/**
 * Result of a dialog or input screen; what args holds depends on the screen.
 */
public interface DialogCallback {
    /**
     * args follows the order each opener documents, as in AppContext.showInputDialog.
     */
    void onResult(DisplayUtils.FetchStatus status, Object... args);
}
