/*
 * Static helper that either takes transient audio focus on the music stream or gives it back, and
 * returns whether the audio manager answered with a granted result.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices.video.ijk.utlis;

import android.content.Context;
import android.media.AudioManager;

public class MediaUtils {
    private MediaUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static boolean muteAudioFocus(Context context, boolean bMute) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (bMute) {
            // No focus-change listener is registered, so later focus losses are not reported to
            // this code.
            int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            // The release uses the same null listener as the request above, so it refers to the
            // same focus holder.
            int result = am.abandonAudioFocus(null);
            return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }
}
