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
            // Passes the value to the User constructor directly, so a "user" key that is not an
            // object fails here.
            this.user = new User(jsonObject.optJSONObject("user"));
        }
        if (jsonObject.has("subData")) {
            JSONArray array = jsonObject.optJSONArray("subData");
            // Assumes "subData" is an array; if it is something else, array is null and this line
            // throws.
            JSONObject subData = array.optJSONObject(0);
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
