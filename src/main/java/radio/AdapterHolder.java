package radio;

import android.bluetooth.BluetoothAdapter;

/**
 * The phone's Bluetooth adapter, as found when BleHub was built; null without Bluetooth.
 */
public final class AdapterHolder {
    public BluetoothAdapter adapter;
}
