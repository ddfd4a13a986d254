/*
 * Runs on the thread of the Handler it is attached to and turns queued messages into work on its
 * target. For serial and DFU packets, it writes one BLE characteristic value and then blocks this
 * thread on the target's lock. It waits there until another thread reports the write done or an
 * error, so packets go out strictly one after another. Progress comes from counters on the target,
 * or for watchface transfers from static fields of the watchface service classes, and is broadcast
 * through LocalBroadcastManager. The IPC branch takes the pending request out by id under the
 * queue's lock and completes or fails it from the reply bundle.
 */
package transport;

import android.Manifest;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import holder.ServiceHolder;
import serial.SerialTransportListener;
import com.crrepa.ble.lordanix.dfu.LordanixDFUService;
import com.lordanix.serialtransport.serialTransService;
import com.lordanix.watchfacelibrary.LordanixWFService;
import com.lordanix.watchfacelibrary.LordanixWatchfaceService;
import util.DebugLogger;

/**
 * Callback whose behaviour is chosen by kind: 0 matches IPC responses to a RequestQueue, 1 sends
 * serial packets for a serialTransService, and any other value sends DFU packets for a
 * LordanixDFUService. target must have the matching type or the casts below throw ClassCastException.
 */
public final class MessageHandler implements Handler.Callback {

    public final int kind;
    public final Object target;

    public MessageHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * what 0 sends the packet only, while what 1 also advances watchface progress. Returns false
     * without the end-of-queue wake-up when the characteristic or gatt is missing or permission is
     * denied, and true otherwise.
     */
    private final boolean handleSerialMessage(Message message) {
        if (message.what == 0 || message.what == 1) {
            Bundle data = message.getData();
            // The bundle must carry a byte array of at least two bytes, because its second byte is
            // read just below.
            byte[] bleData = data.getByteArray("Lordanix.serial.BLE_DATA");
            if (((serialTransService) target).characteristic == null) {
                return false;
            }
            // Packets whose second byte is 0 or 1 count four bytes fewer, others two fewer.
            // Example: a 20-byte packet counts 16 when bleData[1] is 0, and 18 otherwise.
            int payloadLength = (bleData[1] == 0 || bleData[1] == 1) ? bleData.length - 4 : bleData.length - 2;
            if (((serialTransService) target).debug) {
                Log.d("lordanix-serial", "message type " + message.what);
            }
            if (message.what == 1) {
                SerialTransportListener stateMachine = ((serialTransService) target).listener;
                switch (stateMachine.mode) {
                    case 3: {
                        // Adds this packet to the static sentBytes and scales the total to a
                        // percent in int arithmetic; totalBytes must be nonzero. Example: 500 of
                        // 1000 bytes gives 50.
                        int progress = (LordanixWFService.sentBytes += payloadLength) * 100 / LordanixWFService.totalBytes;
                        LordanixWFService lordanixWFService = (LordanixWFService) ((ServiceHolder) stateMachine.callback).service;
                        Intent intent = new Intent("com.lordanix.watchfacelibrary.broadcast.BROADCAST_PROGRESS");
                        intent.putExtra("Lordanix.watchfacelibrary.broadcast.EXTRA_WATCHFACE_PROGRESS", progress);
                        LocalBroadcastManager.getInstance(lordanixWFService).sendBroadcast(intent);
                        break;
                    }
                    default: {
                        // Same computation in long arithmetic, cast back to int; totalBytes must
                        // be nonzero. Example: 1536 of 2048 bytes gives 75.
                        int progress = (int) ((LordanixWatchfaceService.sentBytes += (long) payloadLength) * 100L / LordanixWatchfaceService.totalBytes);
                        // Only broadcast when the percentage actually changed
                        if (progress == LordanixWatchfaceService.lastProgress) {
                            break;
                        }
                        // Stored before broadcasting, so the next packet compares against this
                        // percent.
                        LordanixWatchfaceService.lastProgress = progress;
                        LordanixWatchfaceService lordanixWatchfaceService = (LordanixWatchfaceService) ((ServiceHolder) stateMachine.callback).service;
                        Intent intent = new Intent("com.lordanix.watchfacelibrary.broadcast.BROADCAST_PROGRESS");
                        intent.putExtra("Lordanix.watchfacelibrary.broadcast.EXTRA_WATCHFACE_PROGRESS", progress);
                        LocalBroadcastManager.getInstance(lordanixWatchfaceService).sendBroadcast(intent);
                        break;
                    }
                }
            }
            ((serialTransService) target).characteristic.setValue(bleData);
            ((serialTransService) target).characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            ((serialTransService) target).writeDone = false;
            // Returning here leaves writeDone false, and no waiter is woken for this packet.
            if (((serialTransService) target).gatt == null) {
                return false;
            }
            // On API level S and above the write needs BLUETOOTH_CONNECT. Without it, status is
            // set nonzero and lock waiters are woken so that they see the failure instead of
            // blocking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ((serialTransService) target).checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                Log.e("lordanix-serial", "no Permission");
                ((serialTransService) target).status = 112;
                synchronized (((serialTransService) target).lock) {
                    ((serialTransService) target).lock.notifyAll();
                }
                return false;
            }
            ((serialTransService) target).gatt.writeCharacteristic(((serialTransService) target).characteristic);
            ((serialTransService) target).timeoutHandler.postDelayed(((serialTransService) target).timeoutRunnable, 5000L);
            // Waits until another thread sets writeDone or a nonzero status and notifies lock. An
            // interrupt is only printed and the wait resumes, so those two fields alone end the
            // loop. writeDone was reset before the write so that a completion left over from an
            // earlier packet cannot end this wait early.
            synchronized (((serialTransService) target).lock) {
                while (true) {
                    if (((serialTransService) target).writeDone || ((serialTransService) target).status != 0) {
                        ((serialTransService) target).timeoutHandler.removeCallbacks(((serialTransService) target).timeoutRunnable);
                        break;
                    } else {
                        try {
                            ((serialTransService) target).lock.wait();
                        } catch (
                                InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            ((serialTransService) target).listener.onWriteResult(((serialTransService) target).status);
        }
        // Reached for every message. Once sendHandler holds no further packet (what 0 or 1), the
        // watchface service waiting on its own lock is woken: mode 3 wakes LordanixWFService, every
        // other mode wakes LordanixWatchfaceService.
        if (!((serialTransService) target).sendHandler.hasMessages(0)){
            if (!((serialTransService) target).sendHandler.hasMessages(1)) {
                SerialTransportListener stateMachine = ((serialTransService) target).listener;
                switch (stateMachine.mode) {
                    case 3: {
                        LordanixWFService lordanixWFService = (LordanixWFService) ((ServiceHolder) stateMachine.callback).service;
                        Object lock = lordanixWFService.lock;
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                        break;
                    }
                    default: {
                        LordanixWatchfaceService lordanixWatchfaceService = (LordanixWatchfaceService) ((ServiceHolder)((serialTransService) target).listener.callback).service;
                        Object lock = lordanixWatchfaceService.lock;
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                        break;
                    }
                }
            }
        }

        // Returning true tells Handler the message is consumed, so its own handleMessage does not
        // run.
        return true;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (this.kind) {
            case 0: {
                // arg1 is the request id, used as the key into requestQueue.requests.
                int requestId = message.arg1;
                if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
                    StringBuilder sb = new StringBuilder("Received response to request: ");
                    sb.append(requestId);
                    Log.d("MessengerIpcClient", sb.toString());
                }
                RequestQueue requestQueue = (RequestQueue) this.target;
                IpcRequest ipcRequest;
                // Lookup, removal and onRequestFinished run under the queue's monitor, so they
                // cannot interleave with other code that synchronizes on it. The request is
                // completed only after the monitor is released.
                synchronized (requestQueue) {
                    ipcRequest = requestQueue.requests.get(requestId);
                    if (ipcRequest == null) {
                        Log.w("MessengerIpcClient", "Received response for unknown request: " + requestId);
                        // An unknown id, including a second reply to an id already removed, is
                        // logged and dropped; the message still counts as consumed.
                        return true;
                    }
                    requestQueue.requests.remove(requestId);
                    requestQueue.onRequestFinished();
                }
                Bundle data = message.getData();
                // A reply flagged unsupported fails the request whatever its response type.
                if (data.getBoolean("unsupported", false)) {
                    ipcRequest.fail(new IpcException("Not supported by GmsCore", null));
                    return true;
                }
                // responseType 0 accepts only an ack flag. Any other type completes with the
                // reply's data bundle, using Bundle.EMPTY when none is present, so the result is
                // never null.
                switch (ipcRequest.responseType) {
                    case 0:
                        if (data.getBoolean("ack", false)) {
                            ipcRequest.complete(null);
                        } else {
                            ipcRequest.fail(new IpcException("Invalid response to one way request", null));
                        }
                        return true;
                    default:
                        Bundle bundle = data.getBundle("data");
                        if (bundle == null) {
                            bundle = Bundle.EMPTY;
                        }
                        ipcRequest.complete(bundle);
                        return true;
                }
            }
            case 1:
                return handleSerialMessage(message);
            default:{
                Bundle data = message.getData();
                // Returns at once while the target is in state 0 or holds a nonzero error, before
                // any packet is read.
                if (((LordanixDFUService) this.target).state == 0 || ((LordanixDFUService) this.target).error != 0) {
                    DebugLogger.debug("handle exit " + ((LordanixDFUService) this.target).error);
                    return false;
                }

                // what 0 writes the packet with no progress update, what 1 also updates progress,
                // and any other what returns without writing.
                switch (message.what) {
                    case 0:
                        break;
                    case 1: {
                        byte[] bleData = data.getByteArray("com.lordanix.siflidfu.extra.BLE_DATA");
                        // Only packets whose second byte is 0 or 1 advance the packet count and
                        // the progress broadcast.
                        int startsMessage = (bleData[1] == 0 || bleData[1] == 1) ? 1 : 0;
                        if (startsMessage == 1) {
                            ((LordanixDFUService) this.target).sentPackets++;
                            int sentTotal = ((LordanixDFUService) this.target).packetOffset + ((LordanixDFUService) this.target).sentPackets;

                            // Percent of the whole transfer with the offset included; totalPackets
                            // must be nonzero. Example: offset 10, 40 packets sent and 200 in
                            // total give 25.
                            int progress = sentTotal * 100 / ((LordanixDFUService) this.target).totalPackets;

                            int progressType = ((LordanixDFUService) this.target).progressType;

                            final Intent intent = new Intent("com.lordanix.siflidfu.EXTRA_BROADCAST_PROGRESS");
                            intent.putExtra("com.lordanix.siflidfu.EXTRA_DFU_PROGRESS", progress);
                            intent.putExtra("com.lordanix.siflidfu.EXTRA_DFU_PROGRESS_TYPE", progressType);
                            LocalBroadcastManager.getInstance((LordanixDFUService) this.target).sendBroadcast(intent);
                        }
                        break;
                    }
                    default:
                        return false;
                }

                byte[] writeData = data.getByteArray("com.lordanix.siflidfu.extra.BLE_DATA");
                // The packet is skipped without any report when either characteristic or gatt is
                // null.
                if (((LordanixDFUService) this.target).characteristic != null) {
                    if (((LordanixDFUService) this.target).gatt != null) {
                        ((LordanixDFUService) this.target).characteristic.setValue(writeData);
                        ((LordanixDFUService) this.target).characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        ((LordanixDFUService) this.target).writeDone = false;
                        // Without the permission, error becomes nonzero and lock waiters are
                        // woken. Every later message then also exits at the state/error check
                        // above.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ((LordanixDFUService) target).checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            DebugLogger.debug("no Permission");
                            ((LordanixDFUService) this.target).error = 61;
                            synchronized (((LordanixDFUService) this.target).lock) {
                                ((LordanixDFUService) this.target).lock.notifyAll();
                            }
                        } else {
                            ((LordanixDFUService) this.target).gatt.writeCharacteristic(((LordanixDFUService) this.target).characteristic);
                            // Blocks until writeDone is set or error turns nonzero. An interrupt
                            // only prints its stack trace and the wait continues.
                            synchronized (((LordanixDFUService) this.target).lock) {
                                while (!((LordanixDFUService) this.target).writeDone) {

                                    if (((LordanixDFUService) this.target).error != 0) {
                                        break;
                                    }
                                    try {
                                        ((LordanixDFUService) this.target).lock.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

                // This branch always returns false, so Handler also runs its own handleMessage for
                // the message.
                return false;
            }
        }
    }
}
