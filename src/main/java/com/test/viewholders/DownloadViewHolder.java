/*
 * Turns a JSON video entry into a row that either offers a download or lets the user play the
 * video. Which of the two it shows depends on whether both the local video file and the local
 * thumbnail pass FileUtils.isValidFile. bind copies the entry's paths and URLs into fields and
 * wires the taps. Tapping the prompt calls startDownload, which reads those same fields, so it
 * always works on the item from the most recent bind. Its callback either re-arms the prompt on
 * failure or records the item as offline and may start playback.
 */
package com.test.viewholders;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rhymebox.rain.R;
import com.test.Activities.BaseActivity;
import com.test.Activities.LaunchActivity;
import com.test.Utils.AnalyticsTracker;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.FileUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.SyncPrefs;
import com.test.Views.IconUnitView;
import com.test.choice.VideoItem;

import org.json.JSONObject;

public class DownloadViewHolder extends RecyclerView.ViewHolder{

    private ImageView thumbView;
    private IconUnitView playButton;
    private FrameLayout songNotAddedLayout;
    private ProgressBar progressBar;
    private TextView downloadText;
    private ImageView downloadIcon;
    private String videoFileName;
    private String imageFileName;
    private String imageUrl;
    private String videoUrl;
    private TextView descriptionText;
    private String rhymeId;

    public DownloadViewHolder(View itemView) {
        super(itemView);
        songNotAddedLayout = (FrameLayout) itemView.findViewById(R.id.layout_when_song_not_added);
        playButton = (IconUnitView)itemView.findViewById(R.id.vuv_playButton);
        thumbView = (ImageView) itemView.findViewById(R.id.nor_thumb);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        downloadIcon = (ImageView) itemView.findViewById(R.id.download_icon);
        downloadText = (TextView) itemView.findViewById(R.id.download_text);
        descriptionText = (TextView) itemView.findViewById(R.id.rhyme_description);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void bind(final JSONObject item) {
        // A null entry returns at once, leaving the views and listeners from the previous bind in
        // place.
        if(item == null) return;

        final VideoItem video = new VideoItem(item);
        rhymeId = video.itemId;
        videoFileName = video.mediaUrl;
        imageFileName = video.cachePath;
        imageUrl = video.imageUrl;
        videoUrl = video.videoUrl;
        boolean isInList = video.isInList();
        boolean isLoopFlagged = video.isLoopFlagged();

        if (SyncPrefs.hasInvited()) {
            isInList = false;
            isLoopFlagged = false;
        }

        Glide.with(AppContext.getContext())
                .load(R.drawable.download_arrow)
                .into(downloadIcon);



        // Both files must be valid for the play state; if either is missing, the prompt and title
        // are shown instead. For example, a present video with a missing thumbnail still shows the
        // prompt, and startDownload will then fetch only the thumbnail.
        if(FileUtils.isValidFile(videoFileName) && FileUtils.isValidFile(imageFileName)) {
            songNotAddedLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.GONE);
        } else {
            descriptionText.setVisibility(View.VISIBLE);
            songNotAddedLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            descriptionText.setText(video.title);
        }

        // Download progress is looked up by video URL in FileUtils rather than kept in the holder.
        // A recycled row bound to an item whose download is still running therefore shows the
        // spinner again.
        if(FileUtils.isDownloading(videoUrl)) {
            progressBar.setVisibility(View.VISIBLE);
            downloadText.setVisibility(View.GONE);
        }

        // Prefers the saved thumbnail and falls back to the remote image URL when it is not on
        // disk yet.
        if(FileUtils.isValidFile(imageFileName)) {
            Glide.with(AppContext.getContext())
                    .load(imageFileName)
                    .into(thumbView);
        } else {
            Glide.with(AppContext.getContext())
                    .load(imageUrl)
                    .into(thumbView);
        }

        final boolean finalIsInList = isInList;
        final boolean finalIsLoopFlagged = isLoopFlagged;

        // Set on every bind, so a recycled row downloads its current item; startDownload clears it
        // while a download runs.
        songNotAddedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDownload(item, video);
            }
        });

        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays only in the downloaded state, and only when the image path is non-empty
                // and the video file is still valid on disk.
                if (songNotAddedLayout.getVisibility() != View.VISIBLE) {
                    if (TextUtils.isEmpty(imageFileName)) return;
                    if (FileUtils.isValidFile(videoFileName)) {
                        AppContext.playVideo(video);
                    }
                }
            }
        });
    }

    private void startDownload(final JSONObject item, final VideoItem video) {
        // Removing the listener keeps repeated taps from starting parallel downloads; it is put
        // back only on failure, since success hides the prompt.
        songNotAddedLayout.setOnClickListener(null);
        downloadIcon.setVisibility(View.GONE);
        downloadText.setVisibility(View.GONE);
        AnalyticsTracker.trackScreen("ext_offline_download_click");
        progressBar.setVisibility(View.VISIBLE);
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(DisplayUtils.FetchStatus status, Object data) {
                // When LaunchActivity reports it is not visible, the callback returns at once: the
                // spinner stays up, no listener is restored and the item is not recorded as
                // offline.
                if(!LaunchActivity.isVisible) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Only FAIL counts as failure; any other status takes the success path.
                if (DisplayUtils.FetchStatus.FAIL == status) {
                    AnalyticsTracker.trackEvent("ext_down_status", "fail", "fail");
                    downloadIcon.setVisibility(View.VISIBLE);
                    songNotAddedLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startDownload(item, video);
                        }
                    });
                    return;
                } else {
                    AnalyticsTracker.trackEvent("ext_down_status", "pass", "pass");
                    songNotAddedLayout.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // The item is recorded as offline only after a successful download (the video,
                    // or the thumbnail when the video was already there).
                    SyncPrefs.addOffline(video.itemId, item);
                    // Auto-play happens only when the app context is a BaseActivity that reports
                    // itself in the foreground; otherwise the row just switches to its play state.
                    if (AppContext.getContext() instanceof BaseActivity && ((BaseActivity)AppContext.getContext()).isInForeground()) {
                        AppContext.playVideo(video);
                    }
                    // A missing thumbnail of this item is fetched afterwards without a callback, so
                    // the row does not refresh when it arrives.
                    if (!FileUtils.isValidFile(video.cachePath)) {
                        new FileUtils.DownloadTask(null)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, video.imageUrl, video.cachePath, ".png");
                    }
                }
            }
        };

        // One file is fetched per call: the video if it is missing, marked as downloading so
        // rebinds show progress, otherwise the thumbnail. If both are already valid, no task
        // starts and the callback never runs.
        if(!FileUtils.isValidFile(videoFileName)) {
            FileUtils.markDownloading(videoUrl);
            new FileUtils.DownloadTask(callback)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoUrl, videoFileName, ".mp4");
        } else if(!FileUtils.isValidFile(imageFileName)) {
            new FileUtils.DownloadTask(callback)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl, imageFileName, ".png");
        }
    }

}
