package com.test.Utils.sharing;

import android.app.Activity;

import com.test.Utils.DisplayUtils;
import com.test.choice.VideoItem;

/**
 * Shares a rhyme: its title and the app's store link, through the system share sheet.
 */
public class PlaybackLauncher {

    /**
     * A null item shares only the store link; otherwise the title comes first, on its own line.
     */
    public static void launch(VideoItem item, Activity activity) {
        String storeLink = "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
        DisplayUtils.shareViewImage(null, item == null ? storeLink : item.title + "\n" + storeLink);
    }
}
