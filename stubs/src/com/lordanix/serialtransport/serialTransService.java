// Stands in for the Lordanix (SiFli) serial transport service of the watch vendor's SDK (not
// obtainable): the state the app's LordanixGattCallback (type 0) and MessageHandler (kind 1) share
// with it. Packets to write go to sendHandler (what 0 control, what 1 watch-face data), a thread
// whose messages MessageHandler(1) writes one by one; writers wait on lock. The watch-face service opens it on its own
// context.
package com.lordanix.serialtransport;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import serial.SerialTransportListener;
import transport.MessageHandler;

public class serialTransService extends Service {
    /** This stand-in's status when a write or the service discovery takes too long. */
    public static final int TIMEOUT = 111;

    // Wait longer around the MTU change and ask for high priority and 2M PHY.
    public static boolean highSpeed;

    public final Object lock = new Object();
    public SerialTransportListener listener;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic characteristic;
    public boolean debug;
    public boolean writeDone;
    // Notification descriptor written.
    public boolean descriptorWritten;
    // Service discovery started.
    public boolean discoveryStarted;
    // Link state: 0 disconnected, 2 connected, 3 ready, 4 characteristic missing.
    public int linkState;
    // Status: 0 fine, else the failure (105 link lost, 106 discovery failed, 112 no permission).
    public int status;
    // GATT status of the last failure.
    public int gattStatus;
    // MTU and payload bytes per packet.
    public int mtu;
    public int packetSize = 20;
    // Incoming message being put together: total length, bytes so far, buffer.
    public int incomingLength;
    public int incomingReceived;
    public byte[] incoming;
    public ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
    // Phone models (first three letters of Build.MODEL) that need the smallest MTU.
    public final List<String> smallMtuModels = new ArrayList<>();
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public final Runnable timeoutRunnable = () -> {
        status = TIMEOUT;
        synchronized (lock) {
            lock.notifyAll();
        }
    };
    public Handler sendHandler;
    private HandlerThread sendThread;

    /** The transport as the watch-face service binds it: on that service's context. */
    public void open(android.content.Context base) {
        attachBaseContext(base);
        onCreate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sendThread = new HandlerThread("serial-send");
        sendThread.start();
        sendHandler = new Handler(sendThread.getLooper(), new MessageHandler(1, this));
    }

    @Override
    public void onDestroy() {
        sendThread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    /** Waits up to ms, or less when lock is notified. */
    public void waitFor(long ms) {
        synchronized (lock) {
            try {
                lock.wait(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
