package app.device.command;

import android.os.Handler;
import android.os.SystemClock;

import io.flutter.embedding.engine.FlutterJNI;

public final class RepeatingTask implements Runnable {
    public final int mode;
    public final long time;
    public final Object target;

    public RepeatingTask(long l2, FlutterJNI flutterJNI) {
        this.mode = 1;
        this.time = l2;
        this.target = flutterJNI;
    }

    public RepeatingTask(WatchSession watchSession, long l2) {
        this.mode = 0;
        this.target = watchSession;
        this.time = l2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = 0;
        switch (this.mode) {
            case 0:
                WatchSession watchSession = (WatchSession) this.target;
                try {
                    // Update internal connection state based on polling
                    watchSession.setConnected(watchSession.isWatchConnected());
                } catch (Throwable th) {
                    // Ignore errors; polling continues below
                }
                if (!watchSession.connectedState && SystemClock.uptimeMillis() - this.time < 60000) {
                    i = 1;
                }
                Handler handler = watchSession.mainHandler;
                long j = i != 0 ? 3000 : 30000;
                handler.postDelayed((Runnable) this, j);
                return;
            default:
                FlutterJNI flutterJNI = (FlutterJNI) this.target;
                if (flutterJNI.isAttached()) {
                    flutterJNI.unregisterTexture(this.time);
                    return;
                }
                return;
        }
    }

}
