// Stands in for the Nordic-style DfuBaseService repackaged in the watch vendor's SDK (not
// obtainable), under the Nordic DFU library's member names: the state its GATT callback (the app's
// LordanixGattCallback type 1) updates, its log and its wait.
package com.crrepa.ble.nrf.dfu;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import dfu.DfuHandler;

public class DfuBaseService extends Service {
    public final Object mLock = new Object();
    // Connection state: 0 disconnected, -2 connected, -3 connected and services discovered.
    public int mConnectionState;
    // Error: 0x8000 | GATT status for a connection error, 0x4000 | status for a discovery error.
    public int mError;
    public DfuHandler mDfuServiceImpl;
    public String mDeviceAddress;

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    public static void loge(String message) {
        Log.e("DfuBaseService", message);
    }

    /** Logs at a DFU log level: 20 error, 15 warning, 5 info, 1 verbose, 0 debug. */
    public void sendLogBroadcast(int level, String message) {
        Log.println(level >= 20 ? Log.ERROR : level >= 15 ? Log.WARN : level >= 5 ? Log.INFO
                : level >= 1 ? Log.VERBOSE : Log.DEBUG, "DfuBaseService", message);
    }

    /** Waits up to ms, or less when the lock is notified. */
    public void waitFor(int ms) {
        synchronized (mLock) {
            try {
                mLock.wait(ms);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
