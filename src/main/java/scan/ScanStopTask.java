package scan;

import android.bluetooth.BluetoothAdapter;

import java.util.ArrayList;

import discovery.DeviceFoundCallback;

/**
 * Merged Runnable. Kind 11 is the LE scan stop timer: it stops the scan of the given
 * DeviceFoundCallback and answers the pending scan with the devices found.
 */
public final class ScanStopTask implements Runnable {
    public final int kind;
    public final DeviceFoundCallback callback;

    public ScanStopTask(int kind, DeviceFoundCallback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 11: {
                Scanner scanner = this.callback.scanner;
                ((BluetoothAdapter) scanner.adapter).stopLeScan(this.callback);
                ((ScanAnswer) scanner.listener).answer((ArrayList) scanner.results);
                return;
            }
        }
    }
}
