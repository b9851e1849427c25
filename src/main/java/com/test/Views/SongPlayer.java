package com.test.Views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.test.Utils.AppContext;
import com.test.Utils.DisplayUtils;
import com.test.Utils.ResultCallback;

/**
 * Plays one video: an "asset:///name" uri from the app's assets or a local file path. With no uri
 * it is an empty player on which every call does nothing.
 */
public class SongPlayer {
    private SimpleExoPlayer player;
    private OurExoPlayerView playerView;
    private ResultCallback completionCallback;

    public SongPlayer(Context context, String uri) {
        // No player is built for an empty uri; every method checks for it, so the object stays
        // usable and does nothing.
        if (TextUtils.isEmpty(uri)) return;
        // Falls back to the application context when none is given.
        player = new SimpleExoPlayer(context != null ? context : AppContext.getContext());
        player.addListener(new Player.EventListener() {
            // Starts as the int default, not STATE_ENDED, so the first end is reported.
            private int lastState;

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Reported once, when the track reaches its end.
                if (playbackState == Player.STATE_ENDED && lastState != Player.STATE_ENDED && completionCallback != null) {
                    completionCallback.onResult(DisplayUtils.FetchStatus.SUCCESS, null);
                }
                // Remembered so further STATE_ENDED reports without a new state in between do not
                // call back again.
                lastState = playbackState;
            }
        });
        player.prepare(Uri.parse(uri));
    }

    public void setPlayerView(OurExoPlayerView playerView) {
        this.playerView = playerView;
        // Without a player only the view is remembered; with one, playerView must not be null.
        if (player != null) playerView.setPlayer(player);
    }

    public void setCompletionCallback(ResultCallback completionCallback) {
        this.completionCallback = completionCallback;
    }

    public void play() {
        if (player != null) player.setPlayWhenReady(true);
    }

    public void pause() {
        if (player != null) player.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    /**
     * Frees the player and takes it off the view. Later calls do nothing.
     */
    public void release() {
        if (player == null) return;
        // Detaches only if the view still holds this player, so releasing an old player leaves a
        // newer player's surface alone.
        if (playerView != null && playerView.getPlayer() == player) {
            playerView.setPlayer(null);
        }
        player.release();
        player = null;
    }
}
