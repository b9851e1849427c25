// Stand-in for the Facebook SDK share dialog (share service; a plain stand-in, not the served
// SDK): no dialog opens; the content it is shown is kept in lastShown for tests to read.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog {
    public enum Mode {
        AUTOMATIC
    }

    public static volatile SharePhotoContent lastShown;

    public ShareDialog(Activity activity) {
    }

    /**
     * The mode is ignored.
     */
    public void show(SharePhotoContent content, Mode mode) {
        lastShown = content;
    }
}
