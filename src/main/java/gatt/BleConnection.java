package gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;

import ble.BleHub;

/**
 * One watch connection: the device, the BluetoothManager used to ask for its link state, the GATT
 * callback of the link, and the connector (BleHub kind 5) holding context, device and client.
 */
public final class BleConnection {
    public BluetoothDevice device;
    public BluetoothManager manager;
    public GattCallback callback;
    public BleHub connector;
}
