/*
 * Shows saved videos two per row from the item's "v" array: the first fills the left slot and the
 * second the right. The right frame is hidden when there is no second entry, and tapping an image
 * plays that video. Entries not bundled with the app get a remove button, which opens a
 * confirmation dialog. Confirming drops the offline record, deletes the video and thumbnail files,
 * reloads the adapter with the locally built catalog and refreshes RhymesFragment.
 */
package com.test.viewholders;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rhymebox.rain.R;
import com.test.Fragments.RhymesFragment;
import com.test.Utils.AppContext;
import com.test.Utils.ImageUtils;
import com.test.Utils.FileUtils;
import com.test.Utils.SyncPrefs;
import com.test.adapter.FeedAdapter;
import com.test.choice.VideoItem;
import com.test.d.RhymeCatalog;

import org.json.JSONArray;
import org.json.JSONObject;

public class SavedRhymesViewHolder extends RecyclerView.ViewHolder{
    private TextView leftText;
    private TextView rightText;
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView leftRemoveButton;
    private ImageView rightRemoveButton;
    private RelativeLayout secondFrame;
    /**
     * Holds the dialog last shown so its No button can dismiss it; each confirmation replaces it.
     */
    private Dialog confirmDialog;
    private boolean isLocal;
    private JSONObject currentItem;
    private FeedAdapter adapter;

    public SavedRhymesViewHolder(View itemView, FeedAdapter adapter) {
        super(itemView);
        if(this.adapter == null) {
            this.adapter = adapter;
        }
        leftImage = (ImageView)itemView.findViewById(R.id.image1);
        rightImage = (ImageView)itemView.findViewById(R.id.image2);
        leftRemoveButton = (ImageView) itemView.findViewById(R.id.remove1);
        rightRemoveButton = (ImageView) itemView.findViewById(R.id.remove2);
        secondFrame = (RelativeLayout) itemView.findViewById(R.id.frame_two);
        leftText = (TextView) itemView.findViewById(R.id.text1);
        rightText = (TextView) itemView.findViewById(R.id.text2);
    }

    private void showDeleteConfirmation(final JSONObject item) {
        // The builder uses the app-wide context from AppContext, which must be able to show a
        // window for the dialog to appear.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getContext());
        confirmDialog = builder.setTitle("Remove Rhyme")
                .setMessage("Are you sure you want to delete this offline saved rhyme?")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDialog.dismiss();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The video item is rebuilt from the saved JSON so its id and both file
                        // paths match the entry being removed. The record is removed and the files
                        // deleted before the list is reloaded.
                        VideoItem video = new VideoItem(item);
                        SyncPrefs.removeOffline(video.itemId, item);
                        FileUtils.deleteFile(video.mediaUrl);
                        FileUtils.deleteFile(video.cachePath);
                        adapter.loadFeed("",RhymeCatalog.buildLocalItems(), null);
                        RhymesFragment.refresh();
                    }
                }).show();
    }

    private void bindItems(JSONObject item) {
        // Expects the item to carry a "v" array, and only its first two entries are used. With one
        // entry, secondItem stays null and the right frame is hidden below.
        JSONArray items = item.optJSONArray("v");
        final JSONObject firstItem = items.optJSONObject(0);
        JSONObject secondItem = null;
        if(items.length() > 1) {
            secondItem = items.optJSONObject(1);
        }

        // Both titles are cleared up front so a reused row never keeps an old title.
        leftText.setText("");
        rightText.setText("");

        if(firstItem != null) {
            final VideoItem firstVideo = new VideoItem(firstItem);

            // Bundled videos use their packaged thumbnail resource and cannot be removed;
            // downloaded ones load the thumbnail from their cache path.
            if (firstVideo.inApp) {
                ImageUtils.loadResourceInto(firstVideo.getThumbnailResId(), leftImage);
            } else {
                ImageUtils.loadUrlInto(firstVideo.cachePath, leftImage);
            }

            leftText.setText(firstVideo.title);
            leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppContext.playVideo(firstVideo);
                }
            });

            if (!firstVideo.inApp) {
                leftRemoveButton.setVisibility(View.VISIBLE);
                leftRemoveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDeleteConfirmation(firstItem);
                    }
                });
            } else {
                leftRemoveButton.setVisibility(View.GONE);
            }
        }

        // The right-hand remove button follows the same rule as the left one.
        if (secondItem != null) {
            secondFrame.setVisibility(View.VISIBLE);
            final VideoItem secondVideo = new VideoItem(secondItem);
            rightText.setText(secondVideo.title);

            if (secondVideo.inApp) {
                ImageUtils.loadResourceInto(secondVideo.getThumbnailResId(), rightImage);
            } else {
                ImageUtils.loadUrlInto(secondVideo.cachePath, rightImage);
            }

            rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppContext.playVideo(secondVideo);
                }
            });

            // secondItem is reassigned above, so a final copy is needed for the listener to
            // capture.
            final JSONObject finalSecondItem = secondItem;
            if (!secondVideo.inApp) {
                rightRemoveButton.setVisibility(View.VISIBLE);
                rightRemoveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDeleteConfirmation(finalSecondItem);
                    }
                });
            } else {
                rightRemoveButton.setVisibility(View.GONE);
            }
        } else {
            secondFrame.setVisibility(View.GONE);
        }
    }

    public void bind(final JSONObject item) {
        if(item == null) return;

        currentItem = item;
        // The right frame is made visible first; bindItems hides it again when there is no second
        // entry.
        secondFrame.setVisibility(View.VISIBLE);

        isLocal = item.optBoolean("isLocal");
        bindItems(item);


    }
}
