/*
 * Lazily created singleton that plays one raw sound resource at a time, replacing its single
 * MediaPlayer on each play call.
 */
package com.test.Utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class SoundPlayer {
    /**
     * Starts as an empty player so the first play call has one to release; it becomes null after a
     * failed create.
     */
    private MediaPlayer player = new MediaPlayer();
    private static SoundPlayer instance;


    public static SoundPlayer getInstance() {
        if(instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public void play(int resId, boolean loop) {
        // The previous player is released (which also stops it) before it is replaced.
        if(player != null) {
            player.release();
        }
        // MediaPlayer.create returns null when the resource cannot be prepared, and then nothing
        // plays.
        player = MediaPlayer.create(AppContext.getCurrentActivity(), resId);
        if(player != null) {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(false);
            if(loop) {
                player.setLooping(true);
            }
            player.start();
        }
    }

    /**
     * Stops without releasing; the next play call releases the old player.
     */
    public void stop() {
        if(player != null && player.isPlaying()) {
            player.stop();
        }
    }
}
