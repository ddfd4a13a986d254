/*
 * Reports a finished broadcast to the shared WatchSession under the broadcast id captured at
 * construction, then stops that session's broadcast.
 */
package app.device.command;

import android.media.MediaPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final WatchSession session;
    public final String broadcastId;

    public CompletionListener(WatchSession session, String broadcastId) {
        this.session = session;
        this.broadcastId = broadcastId;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        session.report("siaranSelesai", this.broadcastId);
        // Runs after the report, so the finished event goes out before the session stops the
        // broadcast.
        session.stopBroadcast();
    }
}
