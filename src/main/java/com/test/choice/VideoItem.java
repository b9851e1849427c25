/*
 * Holds one video entry parsed from JSON and works out where its media lives. In-app items use a
 * bundled asset URI, other items a path from FileUtils, and each item also gets a separate cache
 * path. toJson writes the list and loop flags back but not "isInApp", so an item rebuilt from that
 * JSON is treated as not in-app and gets a file path.
 */
package com.test.choice;

import com.rhymebox.rain.R;
import com.test.Utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoItem {

    /**
     * loopFlag equals this value only when "ilif" was true; otherwise it stays -1.
     */
    private static int loopFlagValue = 1;
    public String itemId;
    public String imageUrl;
    public String videoUrl;
    public boolean inApp;
    public String title;
    public String mediaUrl;
    public String cachePath;
    private boolean inList = false;
    private int loopFlag = -1;

    public VideoItem(JSONObject jsonObject) {
        itemId = jsonObject.optString("id");
        imageUrl = jsonObject.optString("imgurl");
        videoUrl = jsonObject.optString("v_url");
        inApp = jsonObject.optBoolean("isInApp");
        title = jsonObject.optString("t");
        // Only the in-app item with id "jonny_jonny" gets an asset URI. Any other in-app item gets
        // an empty mediaUrl.
        if (inApp) {
            mediaUrl = getAssetUri();
        } else {
            mediaUrl = FileUtils.getVideoPath(itemId);
        }
        cachePath = FileUtils.getStickerPath(itemId);
        inList = jsonObject.optBoolean("il", false);
        boolean localFlag = jsonObject.optBoolean("ilif", false);
        if (localFlag) {
            loopFlag = VideoItem.loopFlagValue;
        }
    }

    public boolean isInList() {
        return inList;
    }


    public boolean isLoopFlagged() {
        return loopFlag == VideoItem.loopFlagValue;
    }

    /**
     * Returns -1 when no bundled thumbnail exists, so callers must check for it before using the
     * result as a resource id.
     */
    public int getThumbnailResId() {
        if (inApp && itemId.equals("jonny_jonny")) {
            return R.drawable.jonny_jonny_thumb;
        } else {
            return -1;
        }
    }

    public String getAssetUri() {
        if (inApp && itemId.equals("jonny_jonny")) {
            return "asset:///jonny_jonny.mp4";
        } else {
            return "";
        }
    }

    /**
     * Both checks defer to FileUtils.isValidFile on the stored path, so their result depends on
     * the file's state when they are called.
     */
    public boolean hasCachePath() {
        return FileUtils.isValidFile(cachePath);
    }

    public boolean hasMediaUrl() {
        return FileUtils.isValidFile(mediaUrl);
    }


    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", itemId);
            jsonObject.put("imgurl", imageUrl);
            jsonObject.put("v_url", videoUrl);
            jsonObject.put("il", inList);
            jsonObject.put("t", title);
            // Writes the loop state as a boolean under "ilif", the key the constructor reads, so
            // the flag survives a round trip.
            jsonObject.put("ilif", loopFlag == VideoItem.loopFlagValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
