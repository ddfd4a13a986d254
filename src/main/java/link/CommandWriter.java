package link;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;

import app.device.command.ResultReporter;
import app.device.protocol.PacketQueue;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Writes frames to the watch's write characteristic. PacketQueue hands over one frame at a time;
 * it is split into chunks of at most chunkSize bytes (MTU - 3; 20 until the MTU is known) and one
 * chunk is written at a time, the next when GattCallback reports the previous write complete.
 * After the last chunk the queue is told through onFrameWritten, ok only if every chunk was
 * accepted. A frame given before the link is ready waits here until GattCallback has set gatt and
 * characteristic and calls flush. A write the stack refuses ends the frame as failed.
 */
public final class CommandWriter {
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic characteristic;
    public int chunkSize = 20;
    public ResultReporter progressListener;

    private final ArrayDeque<byte[]> pending = new ArrayDeque<>();
    private boolean frameInFlight;
    private boolean frameOk;
    private boolean busy;
    private boolean draining;

    public void write(byte[] frame) {
        synchronized (this) {
            this.frameInFlight = true;
            this.frameOk = frame != null && frame.length > 0;
            if (this.frameOk) {
                for (int start = 0; start < frame.length; start += this.chunkSize) {
                    this.pending.add(Arrays.copyOfRange(frame, start, Math.min(frame.length, start + this.chunkSize)));
                }
            }
        }
        drain();
    }

    /** The previous chunk's write has finished; ok is false when the watch did not accept it. */
    public void onWriteComplete(boolean ok) {
        synchronized (this) {
            this.busy = false;
            if (!ok) {
                this.frameOk = false;
            }
        }
        drain();
    }

    /** Starts writing what waits, once gatt and characteristic are set. */
    public void flush() {
        drain();
    }

    /** Drops the frame being written; used when the link goes down. */
    public synchronized void reset() {
        this.pending.clear();
        this.frameInFlight = false;
        this.busy = false;
    }

    // The write callback may come back inside writeCharacteristic on the same thread; draining
    // keeps that from recursing, and the loop picks up the next chunk instead.
    private void drain() {
        boolean frameDone = false;
        boolean ok = false;
        synchronized (this) {
            if (this.draining) {
                return;
            }
            this.draining = true;
            try {
                while (!this.busy && this.frameInFlight && this.gatt != null && this.characteristic != null) {
                    byte[] chunk = this.pending.poll();
                    if (chunk == null) {
                        this.frameInFlight = false;
                        frameDone = true;
                        ok = this.frameOk;
                        break;
                    }
                    this.busy = true;
                    boolean started;
                    synchronized (GattLock.class) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            started = this.gatt.writeCharacteristic(this.characteristic, chunk,
                                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothStatusCodes.SUCCESS;
                        } else {
                            this.characteristic.setValue(chunk);
                            this.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                            started = this.gatt.writeCharacteristic(this.characteristic);
                        }
                    }
                    // A refused write gets no callback: the rest of the frame is dropped.
                    if (!started) {
                        this.busy = false;
                        this.frameOk = false;
                        this.pending.clear();
                    }
                }
            } finally {
                this.draining = false;
            }
        }
        if (frameDone) {
            PacketQueue.getInstance().onFrameWritten(ok);
        }
    }
}
