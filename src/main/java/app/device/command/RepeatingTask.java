/*
 * A Runnable that does one of two jobs, picked by its constructor. Kind 0 polls a WatchSession's
 * connection and then posts itself again on the session's main handler. Kind 1 unregisters a
 * Flutter texture if the engine is still attached. The shared value field holds the poll start
 * time for kind 0 and the texture id for kind 1.
 */
package app.device.command;

import android.os.Handler;
import android.os.SystemClock;

import io.flutter.embedding.engine.FlutterJNI;

public final class RepeatingTask implements Runnable {
    public final int kind;
    public final long value;
    public final Object target;

    public RepeatingTask(long textureId, FlutterJNI flutterJNI) {
        this.kind = 1;
        this.value = textureId;
        this.target = flutterJNI;
    }

    public RepeatingTask(WatchSession watchSession, long startedAt) {
        this.kind = 0;
        this.target = watchSession;
        this.value = startedAt;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int connecting = 0;
        switch (this.kind) {
            case 0:
                WatchSession watchSession = (WatchSession) this.target;
                try {
                    // Update internal connection state based on polling
                    watchSession.setConnected(watchSession.isWatchConnected());
                } catch (Throwable ignored) {
                    // Ignore errors; polling continues below
                }
                // While still disconnected within 60 s of startedAt on the uptime clock, it polls
                // every 3 s, otherwise every 30 s. For example, started at 10000 and now 50000
                // gives 40000 < 60000, so the delay is 3000 ms.
                if (!watchSession.connectedState && SystemClock.uptimeMillis() - this.value < 60000) {
                    connecting = 1;
                }
                Handler handler = watchSession.mainHandler;
                long delay = connecting != 0 ? 3000 : 30000;
                handler.postDelayed(this, delay);
                return;
            default:
                FlutterJNI flutterJNI = (FlutterJNI) this.target;
                // This kind runs once and never posts itself again, so a detached engine means the
                // texture is left as is.
                if (flutterJNI.isAttached()) {
                    flutterJNI.unregisterTexture(this.value);
                    return;
                }
                return;
        }
    }

}
