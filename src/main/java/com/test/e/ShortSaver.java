/*
 * Toggles whether a post is in the user's saved list by sending a request to the
 * "api/v1/addthisitem" endpoint through ShortPostTask. Saving goes out at once. Removing first
 * asks for confirmation in a dialog and then sends the same request with a "del" flag. A success
 * status shows a toast, and any other status does nothing.
 */
package com.test.e;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.ResultCallback;
import com.test.choice.Post;
import com.test.task.ShortPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortSaver {

    /**
     * Chooses the action from post.isSaved(); a null post does nothing.
     */
    public static void toggleSavedShort(final Post post) {
        if (post != null) {
            if (!post.isSaved()) {
                // The save event is tracked before the request is sent, so it is recorded even
                // when the request fails.
                AnalyticsTracker.trackEvent("save_short", "true", "");
                JSONObject requestData = new JSONObject();
                try {
                    requestData.put("id", post.getPostId());
                    // Item type 1 is sent with both the save and the delete request.
                    requestData.put("itype", 1);
                    ShortPostTask.execute("api/v1/addthisitem", requestData, new ResultCallback() {
                        @Override
                        public void onResult(DisplayUtils.FetchStatus status, Object result) {
                            if (status.equals(DisplayUtils.FetchStatus.SUCCESS)) {
                                DisplayUtils.showShortToast("Shorts saved in to your list");
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // The dialog is built on AppContext's context, the Activity in the foreground.
                AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getContext());
                builder.setTitle("Delete Saved Short");
                builder.setMessage("Are you sure want to delete from the saved items?");
                builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject requestData = new JSONObject();
                        try {
                            requestData.put("id", post.getPostId());
                            requestData.put("itype", 1); // object type
                            // The del flag is what turns this into a removal; the id and itype
                            // match the save request.
                            requestData.put("del", true);
                            AnalyticsTracker.trackEvent("save_short", "false", "");
                            ShortPostTask.execute("api/v1/addthisitem", requestData, new ResultCallback() {
                                @Override
                                public void onResult(DisplayUtils.FetchStatus status, Object result) {
                                    if (status.equals(DisplayUtils.FetchStatus.SUCCESS)) {
                                        DisplayUtils.showShortToast("Short deleted from your list");
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // CANCEL only closes the dialog and sends no request.
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                // show builds and displays the dialog and returns at once; the request waits for
                // the button callback.
                builder.show();
            }
        }
    }
}
