package com.paypal.merchant.sdk.internal.sound;

import android.content.Context;
import android.media.MediaPlayer;

import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * Plays the SDK's short notification sounds (raw resources).
 */
public class SoundNotification {

    private static final String LOG_TAG = SoundNotification.class.getSimpleName();

    private final Context mContext;

    public SoundNotification(Context context) {
        mContext = context;
    }

    /**
     * Plays the sound once; the player is released when it is done. A sound that cannot be played
     * is only logged.
     */
    public void playSound(int rawResourceId) {
        MediaPlayer player = MediaPlayer.create(mContext, rawResourceId);
        if (player == null) {
            Logging.e(LOG_TAG, "Unable to play sound " + rawResourceId);
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        player.start();
    }
}
