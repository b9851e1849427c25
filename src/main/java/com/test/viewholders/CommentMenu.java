/*
 * Builds and shows a popup with edit and delete rows for one post, with the post's kind chosen by
 * an integer type from 0 to 3, and then runs whichever row is tapped. showOptions inflates the
 * layout and shows the dialog first, then fills in the labels and decides whether the edit row is
 * visible. The click listeners close over the same dialog, data and callback. Editing sends new
 * text through AnswerPostTask for type 1 or opens ShortWriteFragment for type 3. Deleting posts a
 * request off the main thread and reports back to callback only when the server accepts it.
 */
package com.test.viewholders;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Activities.BaseActivity;
import com.test.Activities.YoutubeActivity;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.ApiClient;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.DialogCallback;
import com.test.Utils.ResultCallback;
import com.test.Utils.ShortWriteFragment;
import com.test.Utils.UserManager;
import com.test.task.AnswerPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no state of its own and only groups the static OptionsDialog helper.
 */
public class CommentMenu {


    /**
     * Has no fields, so each showOptions call builds an independent dialog whose state lives in
     * the listener closures.
     */
    public static class OptionsDialog {
        /**
         * data should carry "id" for both actions, "db" for the owner check, "text" to prefill a
         * type 1 edit and a nested "data" object for a type 3 edit. callback may be null; it gets
         * the edited String after a successful edit, or the Integer 1 after a successful delete.
         */
        public static void showOptions(final int type, final JSONObject data, final ResultCallback callback) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getContext());

            LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
            // Inflating with a null parent means the root's layout_* attributes are not applied,
            // and the dialog's setView decides the size instead.
            LinearLayout optionsView = (LinearLayout) inflater.inflate(R.layout.comment_options_helper, null, false);

            final FrameLayout editLayout = (FrameLayout) optionsView.findViewById(R.id.edit_layout);
            FrameLayout deleteLayout = (FrameLayout) optionsView.findViewById(R.id.delete_layout);

            TextView editText = (TextView) optionsView.findViewById(R.id.edit_text);
            TextView deleteText = (TextView) optionsView.findViewById(R.id.delete_content);

            builder.setView(optionsView);

            // show() creates and displays the dialog before any label or visibility is set. The
            // setText and setVisibility calls below still take effect because they change the same
            // inflated views. The dialog is kept final so that both listeners can dismiss it.
            final Dialog dialog = builder.show();

            String kind = null;
            String editLabel = "";
            String deleteLabel = "";

            // The kind code goes into the delete request as "ty". An unknown type leaves
            // it null and both labels empty.
            if (type == 1) {
                // For type 1, editLabel "Edit Comment", deleteLabel "Delete Comment" and kind "cm"
                // are what get shown and sent.
                editLabel = "Edit Comment";
                kind = "cm";
                deleteLabel = "Delete Comment";
            } else if (type == 0) {
                kind = "qa";
                editLabel = "Edit Question";
                deleteLabel = "Delete Question";
            } else if (type == 2) {
                // Type 2 leaves editLabel empty and hides the edit row. The ownership check below
                // hides it again for any type 2.
                editLayout.setVisibility(View.GONE);
                kind = "yv";
                deleteLabel = "Delete Video";
            } else if (type == 3) {
                editLabel = "Edit Short";
                deleteLabel = "Delete Short";
                kind = "shrt";
            }

            editText.setText(editLabel);
            deleteText.setText(deleteLabel);

            // The edit row shows only when the user's id matches the post's "db" owner field or
            // the user is a curator or expert; type 2 has no edit row.
            if (type != 2 && UserManager.getCurrentUser() != null && (UserManager.getCurrentUserId().equals(data.optString("db")) || UserManager.getCurrentUser().isCurator() || (UserManager.getCurrentUser().isExpert()))) {
                editLayout.setVisibility(View.VISIBLE);
            } else {
                editLayout.setVisibility(View.GONE);
            }


            editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Branches on the captured type: type 1 edits the text in place through an
                    // input dialog and type 3 opens the full short editor.
                    if (type == 1) {
                        AnalyticsTracker.trackEvent("edit_comment", "clicked", "");
                        // The input dialog is prefilled with the post's "text". Its callback must
                        // deliver a String in args[0]; a null, empty or non-String result sends
                        // nothing.
                        AppContext.showInputDialog(new DialogCallback() {
                            @Override
                            public void onResult(DisplayUtils.FetchStatus status, Object... args) {
                                if (args != null && args.length > 0 && args[0] instanceof String) {
                                    final String newComment = (String) args[0];
                                    AnalyticsTracker.trackEvent("edit_comment", "edited", "");

                                    // The edit request has three fields: the editor as "db", the
                                    // new text as "comment", and the post's "id".
                                    JSONObject editData = new JSONObject();

                                    try {
                                        editData.put("db", UserManager.getCurrentUserId());
                                        editData.put("comment", newComment);
                                        editData.put("id", data.optString("id"));

                                        // When the current context is one of these two activities,
                                        // it is cast to Activity and a back press is sent to it
                                        // before the request starts. The cast depends on that
                                        // instanceof test.
                                        if (AppContext.getContext() instanceof BaseActivity || AppContext.getContext() instanceof YoutubeActivity) {
                                            ((Activity) AppContext.getContext()).onBackPressed();
                                        }

                                        // The caller's callback receives the locally typed
                                        // newComment rather than anything from the server, and it
                                        // is called only on SUCCESS, so a failed edit gives no
                                        // feedback here.
                                        AnswerPostTask.execute(editData, new ResultCallback() {
                                            @Override
                                            public void onResult(DisplayUtils.FetchStatus status, Object result) {
                                                if (status.equals(DisplayUtils.FetchStatus.SUCCESS) && callback != null) {
                                                    callback.onResult(DisplayUtils.FetchStatus.SUCCESS, newComment);
                                                }
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, data.optString("text"), null, null, true);
                        // Runs as soon as the input dialog opens, before the user answers. The
                        // input callback keeps working because it captured data and callback
                        // itself.
                        dialog.dismiss();
                    } else if (type == 3) {
                        dialog.dismiss();
                        // The dialog is closed before the fragment is shown. Only the nested
                        // "data" object is passed on, and optJSONObject yields null when that key
                        // is absent.
                        AppContext.showFragment(ShortWriteFragment.newInstance(data.optJSONObject("data")), true, true);
                    }
                }
            });

            // Copies kind into a final local because the anonymous listener below can only capture
            // effectively final variables, and kind is reassigned above.
            final String finalKind = kind;
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the options dialog at once, so the network request runs with no UI
                    // left open.
                    dialog.dismiss();
                    AnalyticsTracker.trackEvent("delete_short", "clicked", "");
                    // The request runs on a background thread because ApiClient.post makes a
                    // network call. onPostExecute reads response back on the main thread.
                    new AsyncTask() {
                        // Carries the raw reply from doInBackground to onPostExecute. It stays
                        // null when building the request throws JSONException, which leads to the
                        // "Unable to delete" path. executeOnExecutor with THREAD_POOL_EXECUTOR
                        // runs this task in parallel with other AsyncTasks instead of on the
                        // default serial executor.
                        String response;

                        @Override
                        protected Object doInBackground(Object[] params) {
                            // Example: a type 1 item with id "42" sends
                            // {"delete":true,"ty":"cm","id":"42","db":<current user id>}. An
                            // unknown type puts a null "ty".
                            JSONObject postDetails = new JSONObject();

                            try {
                                postDetails.put("delete", true);
                                postDetails.put("ty", finalKind);
                                postDetails.put("id", data.optString("id"));
                                postDetails.put("db", UserManager.getCurrentUserId());

                                response = ApiClient.post("api/v1/updateactivity", postDetails);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            if (response != null) {
                                try {
                                    // A body that is not a JSON object throws here and gets the
                                    // same failure toast as a wrong code.
                                    JSONObject responseData = new JSONObject(response);
                                    // The "" default turns a missing "msc" into a failure rather
                                    // than an exception.
                                    String resultCode = responseData.optString("msc", "");
                                    // "700" marks a successful delete
                                    if ("700".equals(resultCode)) {
                                        if (callback != null) {
                                            // Sends the Integer 1, which tells a delete result
                                            // apart from the String an edit passes to the same
                                            // callback.
                                            callback.onResult(DisplayUtils.FetchStatus.SUCCESS, 1);
                                        }
                                        DisplayUtils.showLongToast("Deleted");
                                    } else {
                                        DisplayUtils.showLongToast("Unable to delete");
                                    }
                                } catch (JSONException e) {
                                    DisplayUtils.showLongToast("Unable to delete");
                                    e.printStackTrace();
                                }
                            } else {
                                DisplayUtils.showLongToast("Unable to delete");
                            }

                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                }
            });
        }
    }
}
