package app.device.command;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Merged Runnable. Kind 2 answers bluetoothAudioState once with the collected map. It is reached
 * both from the profile listener, when every proxy has reported, and from the 2.5 s fallback post,
 * so the shared flag lets only the first run answer; that run also removes the fallback post.
 */
public final class AudioStateAnswer implements Runnable {
    public final WatchSession session;
    public final AtomicBoolean answered;
    public final MethodChannel.Result result;
    public final HashMap state;
    public final int kind;

    public AudioStateAnswer(WatchSession session, AtomicBoolean answered, MethodChannel.Result result, HashMap state,
                            int kind) {
        this.session = session;
        this.answered = answered;
        this.result = result;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2: {
                if (this.answered.compareAndSet(false, true)) {
                    this.session.mainHandler.removeCallbacks(this);
                    this.result.success(this.state);
                }
                return;
            }
        }
    }
}
