// Stands in for the Lordanix watch-face upload service of the watch vendor's SDK (not obtainable): it
// sends the file it is started with over the serial transport, which the app's LordanixGattCallback
// (the link) and MessageHandler (the writes and the progress broadcasts) carry, then broadcasts the
// upload's state (0 done, else the failure). It keeps the progress counters MessageHandler updates,
// the packet length the serial callback picks after the MTU change, and the lock the upload waits
// on. It waits on the main thread, so that a start script sees the upload's events in order.
package com.lordanix.watchfacelibrary;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.lordanix.serialtransport.serialTransService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.transfer.WatchFaceBroadcastReceiver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import holder.ServiceHolder;
import lordanix.gatt.LordanixGattCallback;
import serial.SerialTransportListener;

public class LordanixWatchfaceService extends Service {
    public static final String EXTRA_FILE = "Lordanix.watchfacelibrary.extra.FILE";
    public static final String EXTRA_DEVICE = "Lordanix.watchfacelibrary.extra.DEVICE";
    public static final String EXTRA_PACKET_LENGTH = "Lordanix.watchfacelibrary.extra.PACKET_LENGTH";
    public static final String EXTRA_TIMEOUT = "Lordanix.watchfacelibrary.extra.TIMEOUT";
    // The serial channel the watch-face data goes on.
    public static final byte CHANNEL = 1;

    public static long sentBytes;
    public static long totalBytes;
    public static int lastProgress;

    public final Object lock = new Object();
    // Upload status; 6 is a lost link.
    public int status;
    // Bytes per watch-face packet.
    public int packetLength = 4096;
    // Phone models (first three letters) that need short packets.
    public final List<String> shortPacketModels = new ArrayList<>();
    private boolean over;

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        byte[] file = intent.getByteArrayExtra(EXTRA_FILE);
        packetLength = intent.getIntExtra(EXTRA_PACKET_LENGTH, packetLength);
        sentBytes = 0;
        totalBytes = file.length;
        lastProgress = 0;
        status = 0;
        over = false;
        serialTransService serial = new serialTransService();
        serial.open(this);
        serial.listener = new SerialTransportListener(0, new ServiceHolder(this));
        serial.sendHandler.post(() -> {
            serial.gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(intent.getStringExtra(EXTRA_DEVICE))
                    .connectGatt(serial, false, new LordanixGattCallback(serial, 0));
            serial.gatt.connect();
            for (int offset = 0; serial.linkState == 3 && offset < file.length; offset += packetLength) {
                byte[] part = Arrays.copyOfRange(file, offset, Math.min(file.length, offset + packetLength));
                for (byte[] packet : packets(part, serial.packetSize)) {
                    Message message = serial.sendHandler.obtainMessage(1);
                    message.getData().putByteArray("Lordanix.serial.BLE_DATA", packet);
                    serial.sendHandler.sendMessage(message);
                }
            }
            serial.sendHandler.post(() -> {
                synchronized (lock) {
                    over = true;
                    lock.notifyAll();
                }
            });
        });
        long deadline = SystemClock.uptimeMillis() + intent.getIntExtra(EXTRA_TIMEOUT, 60) * 1000L;
        synchronized (lock) {
            for (long left = 1; !over && left > 0; left = deadline - SystemClock.uptimeMillis()) {
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        int state = sentBytes == totalBytes && serial.status == 0 ? 0 : serial.status != 0 ? serial.status : 2;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(WatchFaceBroadcastReceiver.ACTION_STATE)
                .putExtra(WatchFaceBroadcastReceiver.EXTRA_STATE, state));
        if (serial.gatt != null) {
            serial.gatt.close();
        }
        serial.onDestroy();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** One message as serial packets of at most size bytes: single, or first, continue..., last. */
    static List<byte[]> packets(byte[] message, int size) {
        List<byte[]> packets = new ArrayList<>();
        byte[] length = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) message.length).array();
        int first = Math.min(message.length, size - 4);
        packets.add(join(new byte[]{CHANNEL, (byte) (first == message.length ? 0 : 1), length[0], length[1]},
                Arrays.copyOfRange(message, 0, first)));
        for (int offset = first; offset < message.length; offset += size - 2) {
            int end = Math.min(message.length, offset + size - 2);
            byte type = (byte) (end == message.length ? 3 : 2);
            packets.add(join(new byte[]{CHANNEL, type}, Arrays.copyOfRange(message, offset, end)));
        }
        return packets;
    }

    private static byte[] join(byte[] head, byte[] body) {
        byte[] packet = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, packet, head.length, body.length);
        return packet;
    }

    /** The link is gone: stops the serial transport. */
    public void stopSerialTransport() {
        stopService(new Intent(this, serialTransService.class));
    }
}
