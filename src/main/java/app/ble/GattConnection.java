package app.ble;

import android.bluetooth.BluetoothGatt;

/**
 * The process-wide watch link: the BluetoothGatt of the current connection (set by
 * WatchSession.connect, cleared when that GATT is closed) and the protocol version the watch
 * reported, null until known.
 */
public final class GattConnection {
    public static final GattConnection instance = new GattConnection();

    public BluetoothGatt gatt;
    public Integer protocolVersion;
}
