// Stands in for the Lordanix (SiFli) firmware-update service of the watch vendor's SDK (not
// obtainable): the state the app's LordanixGattCallback (type 2) and MessageHandler (default kind)
// share with it. queuePacket() queues a packet on sendHandler, whose thread MessageHandler(2) writes
// it from; waiters use lock.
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
    public final Object lock = new Object();
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic characteristic;
    // State: 0 idle, 2 connected, 3 ready, 4 failed; error code, 0 while none.
    public int state;
    public int error;
    public boolean writeDone;
    // Descriptor written; answer received; link up (guards repeated connect events).
    public boolean descriptorWritten;
    public boolean answerReceived;
    public boolean linkUp;
    // Last GATT status and packet payload size.
    public int gattStatus;
    public int packetSize = 20;
    // Incoming message: channel, buffer, expected length, bytes so far.
    public byte incomingChannel;
    public byte[] incoming;
    public int incomingLength;
    public int incomingReceived;
    // Values from the watch's answers: boot mode, restart, image id, reply frequency, end mode, skip,
    // the image or file count, the packet index (of a packet answer or a loss report) and when the
    // last loss report came. initValue (a file init's mode, an extended init's resume) and packetValue
    // (the short at 6 of a packet answer or a loss report) hold different things per answer.
    public byte bootMode;
    public byte restart;
    public byte imageId;
    public byte replyFrequency;
    public byte endMode;
    public byte skip;
    public int initValue;
    public int count;
    public int packetValue;
    public int packetIndex;
    public long lostCheckTime;
    // Progress of the image being sent.
    public int sentPackets;
    public int packetOffset;
    public int totalPackets;
    public int progressType;
    // The last command the watch answered, through recordAnswer(int, int).
    public int lastCommand;
    public final ConnectionState connectionState = new ConnectionState();
    // Service discovery timeout.
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public final Runnable timeoutRunnable = () -> {
        error = 101;
        synchronized (lock) {
            lock.notifyAll();
        }
    };
    // Packets to write: what 0 control, what 1 image data.
    public Handler sendHandler;
    private HandlerThread sendThread;

    @Override
    public void onCreate() {
        super.onCreate();
        sendThread = new HandlerThread("sifli-dfu-send");
        sendThread.start();
        sendHandler = new Handler(sendThread.getLooper(), new MessageHandler(2, this));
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
    public static void attachGatt(LordanixDFUService service, BluetoothGatt gatt) {
        service.gatt = gatt;
        gatt.requestMtu(247);
    }

    /** Records the command the watch answered. */
    public void recordAnswer(int cmd, int result) {
        lastCommand = cmd;
    }

    /** Logs at a DFU log level: 20 error, 15 warning, 5 info, lower debug. */
    public void log(int level, String message) {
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
    public void queuePacket(int what, byte[] data) {
        Message message = sendHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putByteArray("com.lordanix.siflidfu.extra.BLE_DATA", data);
        message.setData(bundle);
        sendHandler.sendMessage(message);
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
