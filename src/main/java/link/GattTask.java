package link;

import android.bluetooth.BluetoothGatt;

import app.ble.GattConnection;

/**
 * One queued operation on a BluetoothGatt. Kind 1 closes the link: disconnect, then close, and the
 * shared holder forgets the GATT if it still points at this one.
 */
public final class GattTask implements Runnable {
    public final BluetoothGatt gatt;
    public final int kind;

    public GattTask(BluetoothGatt gatt, int kind) {
        this.gatt = gatt;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                if (this.gatt == null) {
                    return;
                }
                synchronized (GattLock.class) {
                    this.gatt.disconnect();
                    this.gatt.close();
                    if (GattConnection.instance.gatt == this.gatt) {
                        GattConnection.instance.gatt = null;
                    }
                }
                return;
            }
        }
    }
}
