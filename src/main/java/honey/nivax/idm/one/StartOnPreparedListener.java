/*
 * Starts playback as soon as the media player finishes preparing, ignoring any error from start.
 */
package honey.nivax.idm.one;

import android.media.MediaPlayer;

final class StartOnPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(final MediaPlayer mediaPlayer) {
        try {
            mediaPlayer.start();
        } catch (Throwable ignored) {
        }
    }
}
