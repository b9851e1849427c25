/*
 * Holds one comment parsed from a server JSON object, with its author parsed into a User. After
 * construction, only the flagged state and the user count can change. isEditable checks the author
 * against the logged-in user that UserManager holds.
 */
package com.test.choice;

import com.test.Utils.UserManager;

import org.json.JSONObject;

public class Comment {

    private String commentId;
    private String text;
    private boolean approved;
    private boolean isAd;
    private User user;
    private long userCount;
    private boolean userFlagged;
    private long createTime;

    /**
     * Missing keys give empty strings, false or 0, and a "user" value that is missing or not an
     * object leaves user null.
     */
    public Comment(JSONObject jsonObject) {
        commentId = jsonObject.optString("id");
        text = jsonObject.optString("comment");
        createTime = jsonObject.optLong("ct", 0);
        user =User.fromJson(jsonObject.optJSONObject("user"));
        userCount = jsonObject.optLong("uc", 0);
        userFlagged = jsonObject.optBoolean("uf");
        approved = jsonObject.optBoolean("isApproved");
        isAd = jsonObject.optBoolean("ad", false);
    }

    /**
     * A null input returns null instead of throwing.
     */
    public static Comment fromJson(JSONObject jsonObject) {
        return jsonObject == null ? null : new Comment(jsonObject);
    }

    public void setUserFlagged(boolean userFlagged) {
        this.userFlagged = userFlagged;
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isAd() {
        return isAd;
    }

    public boolean isUserFlagged() {
        return userFlagged;
    }

    public long getUserCount() {
        return userCount;
    }

    public User getUser() {
        return user;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getText() {
        return text;
    }

    public String getCommentId() {
        return commentId;
    }

    /**
     * Returns true when the current user wrote the comment, or is a curator or expert. Returns
     * false when either user is missing. Example: author id "a" and current id "b" with isCurator
     * true gives true.
     */
    public boolean isEditable() {
        return user != null && UserManager.getCurrentUser() != null && (UserManager.getCurrentUserId().equals(user.getUserId())
                || UserManager.getCurrentUser().isCurator() || UserManager.getCurrentUser().isExpert());
    }

    public void incrementUserCount() {
        userCount++;
    }

    /**
     * Has no lower bound, so decrementing from 0 gives -1.
     */
    public void decrementUserCount() {
        userCount--;
    }
}
