// Stands in for the Lordanix (SiFli) firmware-update service of the watch vendor's SDK (not
// obtainable): the state the app's LordanixGattCallback (type 2) and MessageHandler (default kind)
// share with it. s() queues a packet on f, whose thread MessageHandler(2) writes it from; waiters
// use I.
package com.crrepa.ble.lordanix.dfu;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import state.ConnectionState;
import transport.MessageHandler;

public class LordanixDFUService extends Service {
    public final Object I = new Object();
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic characteristic;
    // State: 0 idle, 2 connected, 3 ready, 4 failed; error code, 0 while none.
    public int e;
    public int D;
    public boolean writeDone;
    // Descriptor written; answer received; link up (guards repeated connect events).
    public boolean w;
    public boolean v;
    public boolean k;
    // Last GATT status and packet payload size.
    public int x;
    public int m = 20;
    // Incoming message: channel, buffer, expected length, bytes so far.
    public byte K;
    public byte[] L;
    public int M;
    public int N;
    // Values from the watch's answers: boot mode, resume/restart, image id, image count, reply
    // frequency, end mode, skip, file mode, counts and lost-packet index.
    public byte C;
    public byte q;
    public byte p;
    public byte r;
    public byte E;
    public byte F;
    public int n;
    public int o;
    public int s_3;
    public int t;
    public long G;
    // Progress of the image being sent.
    public int sentPackets;
    public int packetOffset;
    public int totalPackets;
    public int progressType;
    // The last command the watch answered, through p(int, int).
    public int lastCommand;
    public final ConnectionState l = new ConnectionState();
    // Service discovery timeout.
    public final Handler J = new Handler(Looper.getMainLooper());
    public final Runnable R = () -> {
        D = 101;
        synchronized (I) {
            I.notifyAll();
        }
    };
    // Packets to write: what 0 control, what 1 image data.
    public Handler f;
    private HandlerThread sendThread;

    @Override
    public void onCreate() {
        super.onCreate();
        sendThread = new HandlerThread("sifli-dfu-send");
        sendThread.start();
        f = new Handler(sendThread.getLooper(), new MessageHandler(2, this));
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

    /** Keeps the link's gatt and asks for the largest MTU. */
    public static void a(LordanixDFUService service, BluetoothGatt gatt) {
        service.gatt = gatt;
        gatt.requestMtu(247);
    }

    /** Records the command the watch answered. */
    public void p(int cmd, int result) {
        lastCommand = cmd;
    }

    /** Logs at a DFU log level: 20 error, 15 warning, 5 info, lower debug. */
    public void q(int level, String message) {
        if (level >= 20) {
            Log.e("LordanixDFU", message);
        } else if (level >= 15) {
            Log.w("LordanixDFU", message);
        } else if (level >= 5) {
            Log.i("LordanixDFU", message);
        } else {
            Log.d("LordanixDFU", message);
        }
    }

    /** Queues one packet for writing. */
    public void s(int what, byte[] data) {
        Message message = f.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putByteArray("com.lordanix.siflidfu.extra.BLE_DATA", data);
        message.setData(bundle);
        f.sendMessage(message);
    }

    /** Waits up to ms, or less when I is notified. */
    public void u(long ms) {
        synchronized (I) {
            try {
                I.wait(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
