package discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import app.worker.TaskRunner;
import scan.Scanner;

/**
 * Receives LE scan results. Each device is added once per scan to the scanner's results as a map
 * {name, mac, rssi}, and is reported as a scan_device event through TaskRunner kind 9 on the main
 * looper.
 */
public final class DeviceFoundCallback implements BluetoothAdapter.LeScanCallback {
    /** Runs the scan stop timer and the device events on the main looper. */
    public static final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    public Scanner scanner;

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String mac = device.getAddress();
        for (Object seen : this.scanner.results) {
            if (mac.equals(((HashMap) seen).get("mac"))) {
                return;
            }
        }
        String name;
        // From API 31 the name needs BLUETOOTH_CONNECT; without it the device is listed unnamed.
        try {
            name = device.getName();
        } catch (SecurityException e) {
            name = null;
        }
        HashMap<String, Object> found = new HashMap<>();
        found.put("name", name);
        found.put("mac", mac);
        found.put("rssi", rssi);
        this.scanner.results.add(found);
        timeoutHandler.post(new TaskRunner(9, this.scanner.listener, found));
    }
}
