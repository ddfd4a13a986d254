package T3;

import app.device.command.WatchSession;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Merged Runnable. Kind 2 answers bluetoothAudioState once with the collected map. It is reached
 * both from the profile listener, when every proxy has reported, and from the 2.5 s fallback post,
 * so the shared flag lets only the first run answer; that run also removes the fallback post.
 */
public final class f implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    public f(Object first, Object second, Object third, Object fourth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2: {
                WatchSession session = (WatchSession) this.first;
                AtomicBoolean answered = (AtomicBoolean) this.second;
                if (answered.compareAndSet(false, true)) {
                    session.mainHandler.removeCallbacks(this);
                    ((MethodChannel.Result) this.third).success((HashMap) this.fourth);
                }
                return;
            }
        }
    }
}
