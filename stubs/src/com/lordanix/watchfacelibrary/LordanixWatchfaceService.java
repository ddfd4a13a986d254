// Stands in for the Lordanix watch-face upload service of the watch vendor's SDK (not obtainable):
// the progress counters MessageHandler keeps while it writes, the packet length the serial callback
// picks after the MTU change, and the lock the upload waits on.
package com.lordanix.watchfacelibrary;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lordanix.serialtransport.serialTransService;

import java.util.ArrayList;
import java.util.List;

public class LordanixWatchfaceService extends Service {
    public static long sentBytes;
    public static long totalBytes;
    public static int lastProgress;

    public final Object lock = new Object();
    // Upload status; 6 is a lost link.
    public int m;
    // Bytes per watch-face packet.
    public int f = 4096;
    // Phone models (first three letters) that need short packets.
    public final List<String> q = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    /** The link is gone: stops the serial transport. */
    public void k() {
        stopService(new Intent(this, serialTransService.class));
    }
}
