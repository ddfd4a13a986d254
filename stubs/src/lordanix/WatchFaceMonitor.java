// Stands in for the Lordanix watch-face library's transfer monitor (not obtainable): it keeps the
// receiver of the library's broadcasts and hands progress and the end of the transfer to the running
// upload; once the transfer has ended it stops listening.
package lordanix;

import android.content.BroadcastReceiver;

import background.BackgroundTransInitiator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import config.Globals;

public final class WatchFaceMonitor {
    public BroadcastReceiver receiver;
    public BackgroundTransInitiator initiator;

    public void onProgress(int progress) {
        if (initiator != null && initiator.callback != null) {
            initiator.callback.reportTransferProgress(progress);
        }
    }

    /** 0 is a finished transfer (completed); any other state is a failed one (FILE_TRANS_ERROR). */
    public void onState(int state) {
        LocalBroadcastManager.getInstance(Globals.appContext).unregisterReceiver(receiver);
        if (initiator == null) {
            return;
        }
        if (state != 0) {
            initiator.fail(4);
            return;
        }
        initiator.cancel();
        if (initiator.callback != null) {
            initiator.callback.reportTransferCompleted();
        }
    }
}
