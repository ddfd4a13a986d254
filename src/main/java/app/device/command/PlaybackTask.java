/*
 * Plays an audio file from a path on a new MediaPlayer and answers a Flutter MethodChannel call
 * with the outcome. run first stops the session's current broadcast, then builds, prepares and
 * starts the player with listeners that report completion or errors back to the same WatchSession.
 * On success the answer map holds a true played flag and an audio route description; on any
 * Throwable it holds a false flag and the exception message.
 */
package app.device.command;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.HashMap;

import io.flutter.plugin.common.MethodChannel;

/**
 * Memutar siaran dari path lewat MediaPlayer, lalu mengirim hasilnya ke callback.
 */
public final class PlaybackTask implements Runnable {
    public final AudioManager audioManager;
    public final HashMap answer;
    public final String path;
    public final String broadcastId;
    public final String watchMac;
    public final WatchSession session;
    public final MethodChannel.Result callback;

    public PlaybackTask(WatchSession session, String path, String broadcastId, AudioManager audioManager, String watchMac, HashMap answer, MethodChannel.Result callback) {
        this.session = session;
        this.path = path;
        this.broadcastId = broadcastId;
        this.audioManager = audioManager;
        this.watchMac = watchMac;
        this.answer = answer;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Called before the new player exists, so whatever broadcast the session held is stopped
        // before siaranPlayer is overwritten below.
        session.stopBroadcast();
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            mediaPlayer.setOnCompletionListener(new CompletionListener(session, broadcastId));
            mediaPlayer.setOnErrorListener(new ErrorListener(session, broadcastId));
            // prepare is synchronous, so the thread running this task blocks until the source is
            // ready; a bad path or format throws here and lands in the catch.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Stored only after start returns, which lets the catch tell a started player apart
            // from one that failed earlier.
            session.siaranPlayer = mediaPlayer;
            session.playingId = broadcastId;
            String descriptor = WatchSession.describeAudioRoute(audioManager, watchMac, mediaPlayer);
            session.report("siaranDiputar", broadcastId + " rute=" + descriptor);
            answer.put("diputar", Boolean.TRUE);
            answer.put("rute", descriptor);
        } catch (Throwable t) {
            // A player that did not start is released here; one that started stays for stopBroadcast.
            if (mediaPlayer != null && session.siaranPlayer != mediaPlayer) {
                mediaPlayer.release();
            }
            answer.put("diputar", Boolean.FALSE);
            answer.put("alasan", "gagal: " + t.getMessage());
        }
        // Reached after either branch, so the Flutter caller gets one success reply even when
        // playback failed.
        this.callback.success(answer);
    }
}
