/*
 * Keeps one shared instance, whose request asks the system for audio focus.
 */
package com.tencent.qcloud.ugckit;

import android.content.Context;
import android.media.AudioManager;

/** Takes the audio focus while the camera records. */
public class AudioFocusManager {
    private static final AudioFocusManager sInstance = new AudioFocusManager();

    public static AudioFocusManager getInstance() {
        return sInstance;
    }

    public boolean requestAudioFocus(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Asks for lasting focus on the music stream, with no listener to hear of a loss; true
        // only when granted at once.
        return am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
}
