/*
 * Reports a MediaPlayer error to the shared WatchSession as the broadcast id plus the what and
 * extra codes, then stops the session's broadcast.
 */
package app.device.command;

import android.media.MediaPlayer;

public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final WatchSession session;
    public final String broadcastId;

    public ErrorListener(WatchSession session, String broadcastId) {
        this.session = session;
        this.broadcastId = broadcastId;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        session.report("siaranGagal", broadcastId + " what=" + what + " extra=" + extra);
        session.stopBroadcast();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
