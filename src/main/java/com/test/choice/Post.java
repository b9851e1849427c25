package com.test.choice;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A feed post; the nested fields describe only the first entry of "subData".
 */
public class Post {
    String type;
    String postId;
    boolean saved;
    User user;
    String subImage;
    String subDescription;
    String subId;

    public Post(JSONObject jsonObject) {
        this.type = jsonObject.optString("t");
        this.postId = jsonObject.optString("id");
        this.saved = jsonObject.optBoolean("saved");
        if (jsonObject.has("user")) {
            // A "user" key that is not an object leaves user null, as a missing one does.
            this.user = User.fromJson(jsonObject.optJSONObject("user"));
        }
        if (jsonObject.has("subData")) {
            JSONArray array = jsonObject.optJSONArray("subData");
            // A "subData" that is not an array sets no sub fields, as a missing one does.
            JSONObject subData = array == null ? null : array.optJSONObject(0);
            if (subData != null) {
                subDescription = subData.optString("des");
                subImage = subData.optString("img");
                subId = subData.optString("id");
            }
        }
    }

    public String getSubId() {
        return subId;
    }

    public String getSubImage() {
        return subImage;
    }

    public String getSubDescription() {
        return subDescription;
    }

    public String getType() {
        return type;
    }

    public String getPostId() {
        return postId;
    }

    public User getUser() {
        return user;
    }

    public boolean isSaved() {
        return saved;
    }
}
