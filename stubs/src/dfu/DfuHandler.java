// Stands in for the DFU implementation interface of the Nordic-style DFU library in the watch
// vendor's SDK (not obtainable): it has the GATT callback that DfuBaseService's callback forwards
// the characteristic and descriptor events to.
package dfu;

import android.bluetooth.BluetoothGattCallback;

public interface DfuHandler {
    GattCallback getGattCallback();

    abstract class GattCallback extends BluetoothGattCallback {
        public final DfuController controller = new DfuController();
    }
}
