/*
 * Parses a user profile from server JSON, including the first entry of an optional "chrn" array,
 * and writes a reduced form back to JSON. All fields are set once in the constructor, and nothing
 * here changes them later. getName runs the stored name through TextFormatUtils on each call, so
 * toJson writes the formatted name rather than the raw one.
 */
package com.test.choice;

import com.test.Utils.TextFormatUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

    private String name;
    private String gender;
    private String image;
    private String email;
    private String userId;
    private boolean isCurator = false;
    private boolean isExpert = false;
    private String about;
    private final int credits;
    private String achievementText;
    private String blog;
    private String updateTime;
    private long points = 0;
    private final String tag;
    private String badgeUrl;
    private final String fbId;

    //crn
    private String chronGender;
    private String chronName;
    private long dob;
    public String chronId;

    /**
     * Missing string keys read as "", except "ach_text" and "badgeurl", which default to null so
     * an absent value stays null rather than empty. Missing numbers read as 0 and flags as false.
     */
    public User(JSONObject jsonObject) {
        name = jsonObject.optString("name");
        gender = jsonObject.optString("gender");
        image = jsonObject.optString("image");
        email = jsonObject.optString("email");
        userId = jsonObject.optString("id");
        fbId = jsonObject.optString("fb_id");
        isCurator = jsonObject.optBoolean("is_curator", false);
        isExpert = jsonObject.optBoolean("is_expert", false);
        about = jsonObject.optString("about");
        achievementText = jsonObject.optString("ach_text", null);
        credits = jsonObject.optInt("credits", 0);
        updateTime = jsonObject.optString("ut");
        // optLong without a default gives 0 when "pv" is absent.
        points = jsonObject.optLong("pv");
        tag = jsonObject.optString("tag");
        blog = jsonObject.optString("blog");
        badgeUrl = jsonObject.optString("badgeurl", null);
        // crn
        JSONArray chrnArray = jsonObject.optJSONArray("chrn");
        // Without a usable first entry, chronGender, chronName and chronId stay null and dob stays
        // 0.
        if (chrnArray != null && chrnArray.optJSONObject(0) != null) {
            // Only the first "chrn" entry is read, and only when it is an object.
            JSONObject chron = chrnArray.optJSONObject(0);
            chronGender = chron.optString("gender");
            chronName = chron.optString("name");
            chronId = chron.optString("id");
            dob = chron.optLong("dob");
        }
    }

    /**
     * A null input returns null, which lets callers pass optJSONObject results straight in.
     */
    public static User fromJson(JSONObject jsonObject) {
        return jsonObject == null ? null : new User(jsonObject);
    }

    /**
     * Writes only name, gender, image and id, so a User rebuilt from this object has empty email,
     * about and tag, zero points and credits, and no chrn data. A null user throws
     * NullPointerException on the first getter.
     */
    public static JSONObject toJson(User user) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", user.getName());
            jsonObject.put("gender", user.getGender());
            jsonObject.put("image", user.getImage());
            jsonObject.put("id", user.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean isCurator() {
        return isCurator;
    }

    public String getAchievementText() {
        return achievementText;
    }

    public boolean isExpert() {
        return isExpert;
    }

    public long getPoints() {
        return points;
    }

    /**
     * The name is formatted here on each read, not when it is parsed.
     */
    public String getName() {
        return TextFormatUtils.DisplayNameFormatter.format(name);
    }
    public String getGender() {
        return gender;
    }

    public String getImage() {
        return image;
    }

    public String getEmail() {
        return email;
    }

    public String getUserId() {
        return userId;
    }
    public String getFbId() {
        return fbId;
    }

    public String getAbout() {
        return about;
    }

    public String getChronGender() {
        return chronGender;
    }

    public int getCredits() {
        return credits;
    }

    public String getBadgeUrl() {
        return badgeUrl;
    }

    public String getTag() {
        return tag;
    }

    public long getDob() {
        return dob;
    }

    public String getChronName() {
        return chronName;
    }

    public String getBlog() {
        return blog;
    }
}
