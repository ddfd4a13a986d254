// Stands in for the Nordic-style DfuBaseService repackaged in the watch vendor's SDK (not
// obtainable): the state its GATT callback (the app's LordanixGattCallback type 1) updates, its
// log and its wait.
package com.crrepa.ble.nrf.dfu;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import dfu.DfuHandler;

public class DfuBaseService extends Service {
    // Read by the callback only as a leftover; no state has this number.
    public static int u;

    public final Object e = new Object();
    // Connection state: 0 disconnected, -2 connected, -3 connected and services discovered.
    public int j;
    // Error: 0x8000 | GATT status for a connection error, 0x4000 | status for a discovery error.
    public int k;
    public DfuHandler p;
    public String g;

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    public static void e(String message) {
        Log.e("DfuBaseService", message);
    }

    /** Logs at a DFU log level: 20 error, 15 warning, 5 info, 1 verbose, 0 debug. */
    public void l(int level, String message) {
        Log.println(level >= 20 ? Log.ERROR : level >= 15 ? Log.WARN : level >= 5 ? Log.INFO
                : level >= 1 ? Log.VERBOSE : Log.DEBUG, "DfuBaseService", message);
    }

    /** Waits up to ms, or less when the lock is notified. */
    public void o(int ms) {
        synchronized (e) {
            try {
                e.wait(ms);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
