// Stands in for the Lordanix watch-face library's transfer monitor (not obtainable): it keeps the
// receiver of the library's broadcasts and hands progress and failures to the running upload.
package lordanix;

import android.content.BroadcastReceiver;

import background.BackgroundTransInitiator;

public final class WatchFaceMonitor {
    public BroadcastReceiver receiver;
    public BackgroundTransInitiator initiator;

    public void onProgress(int progress) {
        if (initiator != null && initiator.callback != null) {
            initiator.callback.reportTransferProgress(progress);
        }
    }

    /** 0 is a finished transfer; any other state is a failed one (FILE_TRANS_ERROR). */
    public void onState(int state) {
        if (initiator != null && state != 0) {
            initiator.fail(4);
        }
    }
}
