package com.test.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

/**
 * Video surface kept at the videos' aspect ratio. A SongPlayer attaches its player here.
 */
public class OurExoPlayerView extends FrameLayout {
    /**
     * Width to height of the rhyme videos.
     */
    private static final float VIDEO_ASPECT_RATIO = 16f / 9f;

    /**
     * Built by setup, not by the constructors; null until setup runs.
     */
    private AspectRatioFrameLayout aspectRatioFrameLayout;
    private SurfaceView surfaceView;
    private SimpleExoPlayer player;

    public OurExoPlayerView(Context context) {
        super(context);
    }

    public OurExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OurExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the surface; must run once before a player is attached.
     */
    public void setup() {
        // Repeat calls return here, so the surface is added only once.
        if (aspectRatioFrameLayout != null) return;
        aspectRatioFrameLayout = new AspectRatioFrameLayout(getContext());
        aspectRatioFrameLayout.setAspectRatio(VIDEO_ASPECT_RATIO);
        surfaceView = new SurfaceView(getContext());
        aspectRatioFrameLayout.addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Wrap-content height lets the aspect layout derive height from width: e.g. 1600 px wide
        // gives 900 px tall.
        addView(aspectRatioFrameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The attached player, or null when none is.
     */
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Moves the surface from the attached player to this one; null only detaches.
     */
    void setPlayer(SimpleExoPlayer player) {
        if (this.player != null) {
            // The previous player lets go of the surface before the new one takes it. setup must
            // have run first: surfaceView is null until then.
            this.player.setVideoSurfaceHolder(null);
        }
        this.player = player;
        if (player != null) {
            player.setVideoSurfaceHolder(surfaceView.getHolder());
        }
    }

    public AspectRatioFrameLayout getAspectRatioFrameLayout() {
        return aspectRatioFrameLayout;
    }

    /**
     * getAspectRatioFrameLayout() returns null before setup, which cannot be passed here.
     */
    public static void setResizeMode(AspectRatioFrameLayout layout, int resizeMode) {
        layout.setResizeMode(resizeMode);
    }
}
