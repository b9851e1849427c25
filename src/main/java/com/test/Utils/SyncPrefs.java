/*
 * Keeps small sync state in the app preferences: a string set of feedback ids, a JSON document of
 * offline items stored as {"block":[...]}, and an invited flag. Each write reads the stored value,
 * changes a copy and commits it synchronously.
 */
package com.test.Utils;

import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPrefs {
    private static String feedbackIdsKey = "feedback_ids";
    public static String projectId = "YOUR_PROJECT_NUMBER";
    private static String offlineIdsKey = "offline_ids_array";
    private static String invitedFbFriendsKey = "invited_fb_friends";

    /**
     * The set comes straight from getStringSet, and Android forbids modifying that instance, which
     * is why addFeedbackId copies it first.
     */
    public static Set<String> getFeedbackIds() {
        Set<String> fbIds = getPrefs().getStringSet(feedbackIdsKey, new HashSet<String>());
        return fbIds;
    }

    /**
     * Adding an id that is already present leaves the stored set as it was.
     */
    public static void addFeedbackId(String id) {
        SharedPreferences.Editor prefsEditor = DisplayUtils.getAppPreferences().edit();
        Set<String> fbIds = new HashSet<String>(getFeedbackIds());
        prefsEditor.remove(feedbackIdsKey);
        fbIds.add(id);
        prefsEditor.putStringSet(feedbackIdsKey, fbIds);
        prefsEditor.commit();
    }

    /**
     * removeOffline later matches stored items by the item's own "id" field.
     */
    public static void addOffline(String id, JSONObject jsonObject) {
        updateOffline(jsonObject, true);
    }

    /**
     * Rebuilds the offline document from preferences. When nothing is stored, the empty string
     * fails to parse and a new object is started, and a missing block array becomes an empty one.
     * Adding sets offline to false on the caller's item and appends it even when its id is already
     * present. Removing matches on optString("id").
     */
    private static void updateOffline(JSONObject item, boolean addItem) {
        SharedPreferences.Editor prefsEditor = DisplayUtils.getAppPreferences().edit();
        String blockJson = getOfflineJson();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(blockJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jsonObject == null) {
            jsonObject = new JSONObject();
        }
        JSONArray blockIds = jsonObject.optJSONArray("block");
        if(blockIds == null) {
            blockIds = new JSONArray();
        }
        if(!addItem) {
            //remove.
            int loopLength = blockIds.length();
            // JSONArray.remove exists only from API 19 (KITKAT), so older devices rebuild the
            // array instead. On repeated ids the branches differ: this one drops only the first
            // match, while the rebuild drops every match.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                for (int i = 0; i < loopLength; i++) {
                    try {
                        JSONObject each = (JSONObject) blockIds.get(i);
                        if (each.optString("id").equals(item.optString("id"))) {
                            blockIds.remove(i);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            } else {
                JSONArray newJsonArray = new JSONArray();
                for (int i = 0; i < loopLength; i++) {
                    try {
                        JSONObject each = (JSONObject) blockIds.get(i);
                        if (!each.optString("id").equals(item.optString("id"))) {
                            newJsonArray.put(each);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                blockIds = newJsonArray;
            }
        } else {
            try {
                item.put("offline", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            blockIds.put(item);
        }
        try {
            // put replaces only the block array, so any other top-level keys survive, and the
            // whole document is committed as one string.
            jsonObject.put("block", blockIds);
            prefsEditor.remove(offlineIdsKey);
            prefsEditor.putString(offlineIdsKey, jsonObject.toString());
            prefsEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through PrefKeys.getPrefs, which resolves preferences from the current activity, unlike
     * the other methods here, which use DisplayUtils.getAppPreferences.
     */
    public static void clearLoggedInUser() {
        SharedPreferences.Editor editor = PrefKeys.getPrefs().edit();
        editor.remove(PrefKeys.loggedInUserKey);
        editor.commit();
    }

    public static void removeOffline(String id, JSONObject item) {
        updateOffline(item, false);
    }

    public static SharedPreferences getPrefs() {
        return DisplayUtils.getAppPreferences();
    }

    /**
     * False until the invited_fb_friends key has been set.
     */
    public static boolean hasInvited() {
        return DisplayUtils.getAppPreferences().getBoolean(invitedFbFriendsKey, false);
    }

    /**
     * Returns the raw JSON text, or an empty string when nothing is stored, which updateOffline
     * treats as no document.
     */
    public static String getOfflineJson() {
        return getPrefs().getString(offlineIdsKey, "");
    }

}
