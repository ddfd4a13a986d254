package app.device.command;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * Merged Runnable, run on the main looper. Kind 3 delivers one event (type, text) to the event
 * sink as {"label": type, "info": text}; with no listener the event is dropped. Kind 4 answers
 * posisiSiaran with the broadcast player's state: id, diputar, posisi and durasi in ms, and rute.
 */
public final class EventOrPlayerStateTask implements Runnable {
    public final WatchSession session;
    public final Object second;
    public final Object third;
    public final int kind;

    public EventOrPlayerStateTask(WatchSession session, Object second, Object third, int kind) {
        this.session = session;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                EventChannel.EventSink sink = session.eventSink;
                if (sink != null) {
                    HashMap<String, Object> event = new HashMap<>();
                    event.put("label", this.second);
                    event.put("info", this.third);
                    sink.success(event);
                }
                return;
            }
            case 4: {
                MethodChannel.Result result = (MethodChannel.Result) this.second;
                String macJam = (String) this.third;
                MediaPlayer player = session.siaranPlayer;
                AudioManager audioManager = (AudioManager) session.appContext.getSystemService(Context.AUDIO_SERVICE);
                HashMap<String, Object> state = new HashMap<>();
                state.put("id", session.playingId);
                boolean playing = false;
                int position = 0;
                int duration = 0;
                // A player in the wrong state throws; it is then reported as not playing.
                if (player != null) {
                    try {
                        playing = player.isPlaying();
                        position = player.getCurrentPosition();
                        duration = player.getDuration();
                    } catch (IllegalStateException ignored) {
                    }
                }
                state.put("diputar", playing);
                state.put("posisi", position);
                state.put("durasi", duration);
                state.put("rute", WatchSession.describeAudioRoute(audioManager, macJam, player));
                result.success(state);
                return;
            }
        }
    }
}
