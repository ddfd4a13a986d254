package app.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

import lordanix.WatchFaceMonitor;

/**
 * kind 1: passes the Lordanix watch-face library's broadcasts (progress in percent, transfer state)
 * to the monitor of the running upload. The monitor is held weakly: once the upload is gone, the
 * broadcasts are dropped.
 */
public final class WatchFaceBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PROGRESS = "com.lordanix.watchfacelibrary.broadcast.BROADCAST_PROGRESS";
    public static final String ACTION_STATE = "com.lordanix.watchfacelibrary.broadcast.BROADCAST_WATCHFACE_STATE";
    public static final String EXTRA_PROGRESS = "Lordanix.watchfacelibrary.broadcast.EXTRA_WATCHFACE_PROGRESS";
    public static final String EXTRA_STATE = "Lordanix.watchfacelibrary.broadcast.EXTRA_WATCHFACE_STATE";

    public final int kind;

    public WeakReference<WatchFaceMonitor> monitorRef;

    public WatchFaceBroadcastReceiver(int kind) {
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WatchFaceMonitor monitor = monitorRef == null ? null : monitorRef.get();
        if (monitor == null) {
            return;
        }
        if (ACTION_PROGRESS.equals(intent.getAction())) {
            monitor.onProgress(intent.getIntExtra(EXTRA_PROGRESS, 0));
        } else if (ACTION_STATE.equals(intent.getAction())) {
            monitor.onState(intent.getIntExtra(EXTRA_STATE, 0));
        }
    }
}
