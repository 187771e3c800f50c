/*
 * Receives audio focus changes; its callback reads PlaybackManager.scope and does nothing more.
 */
package app.playback2;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Focus changes are not acted on
        kotlinx.coroutines.CoroutineScope scope = PlaybackManager.scope;
    }
}
