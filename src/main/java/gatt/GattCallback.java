package gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import app.device.command.ConnectionStateListener;
import app.device.command.SessionAction;
import app.device.protocol.PacketQueue;
import app.device.protocol.WatchCommandDispatcher;
import link.CommandWriter;
import link.PacketBuffer;
import sync.Dispatcher;

import java.util.UUID;

/**
 * GATT callback of the watch link. After the GATT connects it discovers the watch service,
 * points the writer at the write characteristic and enables notifications on the notify
 * characteristic; once that descriptor write succeeds the link is ready and reported as
 * connected (state 2). Notifications are fed to the parser frame by frame, completed writes
 * release the writer's next chunk, and state changes go to the session's state listener.
 */
public final class GattCallback extends BluetoothGattCallback {
    /** The watch's service, with one characteristic the phone writes frames to and one the watch notifies frames on. */
    public static final UUID SERVICE_UUID = UUID.fromString("6f3a0c00-5d2b-4e8a-9c71-0b5e2a7d4c10");
    public static final UUID WRITE_UUID = UUID.fromString("6f3a0c01-5d2b-4e8a-9c71-0b5e2a7d4c10");
    public static final UUID NOTIFY_UUID = UUID.fromString("6f3a0c02-5d2b-4e8a-9c71-0b5e2a7d4c10");
    /** Standard Client Characteristic Configuration descriptor. */
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public PacketBuffer buffer;
    public CommandWriter writer;
    public WatchCommandDispatcher parser;
    public boolean ready;
    public ConnectionStateListener stateListener;
    public SessionAction googleTransferListener;

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Reported as connected only when notifications are on (onDescriptorWrite).
            gatt.discoverServices();
            return;
        }
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            this.ready = false;
            this.buffer.active = false;
            this.writer.reset();
            // Only this link's waiting frames are dropped, not those of a newer connection.
            if (Dispatcher.instance.writer == this.writer) {
                PacketQueue.getInstance().clear();
            }
        }
        report(newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(SERVICE_UUID) : null;
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
        this.writer.gatt = gatt;
        this.writer.characteristic = service.getCharacteristic(WRITE_UUID);
        gatt.setCharacteristicNotification(notify, true);
        BluetoothGattDescriptor config = notify.getDescriptor(CCC_UUID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeDescriptor(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(config);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS || !CCC_UUID.equals(descriptor.getUuid())) {
            return;
        }
        this.buffer.active = true;
        this.ready = true;
        report(BluetoothProfile.STATE_CONNECTED);
        // A frame handed over while the link came up goes out now.
        this.writer.flush();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!this.buffer.active || value == null || value.length == 0
                || !NOTIFY_UUID.equals(characteristic.getUuid())) {
            return;
        }
        if (this.parser.appendPacket(value)) {
            this.parser.processCommand();
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (WRITE_UUID.equals(characteristic.getUuid())) {
            this.writer.onWriteComplete(status == BluetoothGatt.GATT_SUCCESS);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            this.writer.chunkSize = mtu - 3;
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        ConnectionStateListener listener = this.stateListener;
        if (listener != null) {
            listener.session.report("readDeviceRssi",
                    status == BluetoothGatt.GATT_SUCCESS ? String.valueOf(rssi) : "GAGAL status=" + status);
        }
    }

    private void report(int state) {
        ConnectionStateListener listener = this.stateListener;
        if (listener != null) {
            listener.onConnectionStateChanged(state);
        }
    }
}
