// Stands in for the second Lordanix watch-face service of the watch vendor's SDK (not obtainable):
// progress counters, the lock it waits on, and its binding to the serial transport.
package com.lordanix.watchfacelibrary;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

public class LordanixWFService extends Service {
    public static int sentBytes;
    public static int totalBytes;

    public final Object lock = new Object();
    // Bound to serialTransService through connection.
    public boolean bound;
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
