// Stand-in for ExoPlayer 2 (not served here): a small working player, called members only, that
// hands playback on to android.media.MediaPlayer. It plays asset:///name URIs from the app's
// assets, file paths and file:// URIs from disk, and other URIs through MediaPlayer itself.
package com.google.android.exoplayer2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private boolean prepared;
    private long pendingSeekMs;
    private int state = STATE_IDLE;
    private SurfaceHolder surfaceHolder;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mediaPlayer.setDisplay(null);
        }
    };

    public SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (pendingSeekMs > 0) {
                    mp.seekTo((int) pendingSeekMs);
                }
                if (playWhenReady) {
                    mp.start();
                }
                setState(STATE_READY);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_ENDED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Playback errors are only logged here before the player drops to STATE_IDLE.
                // ExoPlayer 2 also reports them to listeners through onPlayerError, which this
                // listener interface does not have.
                Log.e("SimpleExoPlayer", "playback error " + what + "/" + extra);
                prepared = false;
                setState(STATE_IDLE);
                return true;
            }
        });
    }

    /**
     * This prepare takes a Uri and opens it through MediaPlayer, while ExoPlayer 2's prepare takes
     * a MediaSource.
     */
    public void prepare(Uri uri) {
        mediaPlayer.reset();
        prepared = false;
        pendingSeekMs = 0;
        try {
            String scheme = uri.getScheme();
            if ("asset".equals(scheme)) {
                AssetFileDescriptor fd = context.getAssets().openFd(uri.getPath().substring(1));
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else if (scheme == null || "file".equals(scheme)) {
                mediaPlayer.setDataSource(uri.getPath());
            } else {
                mediaPlayer.setDataSource(context, uri);
            }
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.e("SimpleExoPlayer", "cannot open " + uri, e);
            setState(STATE_IDLE);
            return;
        }
        setState(STATE_BUFFERING);
        mediaPlayer.prepareAsync();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared && state == STATE_READY) {
            if (playWhenReady && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        notifyListeners();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingSeekMs;
    }

    /** Before the media is prepared the position is kept and applied once it is. */
    public void seekTo(long positionMs) {
        if (!prepared) {
            pendingSeekMs = positionMs;
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        if (state == STATE_ENDED) {
            if (playWhenReady) {
                mediaPlayer.start();
            }
            setState(STATE_READY);
        }
    }

    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        surfaceHolder = holder;
        if (holder == null) {
            mediaPlayer.setDisplay(null);
            return;
        }
        holder.addCallback(surfaceCallback);
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void release() {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        listeners.clear();
        prepared = false;
        state = STATE_IDLE;
        mediaPlayer.release();
    }

    private void setState(int newState) {
        state = newState;
        notifyListeners();
    }

    private void notifyListeners() {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
