/*
 * Creates a new MediaPlayer on each call, starts it and releases it from its own completion
 * listener, so the caller keeps no player to clean up.
 */
package com.talsazo.unmillonen60sDemo.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.talsazo.unmillonen60sDemo.R;

/**
 * Plays the game's short sounds from res/raw.
 */
public class SoundHelper {
    public enum SOUND {
        TIC,
        TRAPDOOR
    }

    public static void playSound(Context context, SOUND sound) {
        // Any value other than TIC plays the trapdoor sound.
        int resId = (sound == SOUND.TIC) ? R.raw.tic : R.raw.trapdoor;
        MediaPlayer mediaPlayer = MediaPlayer.create(context, resId);
        // create returns null when the resource cannot be prepared, and the sound is then skipped
        // silently.
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }
}
