package app.device.command;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public final class HeadsetStateListener implements BluetoothProfile.ServiceListener {
    public final String address;
    public final HashMap states;
    public final BluetoothAdapter adapter;
    public final AtomicInteger pending;
    public final AudioStateAnswer onDone;
    /** Bit 1 << profile for each profile that onServiceConnected already counted. */
    public int counted;

    public HeadsetStateListener(String address, HashMap hashMap, BluetoothAdapter bluetoothAdapter, AtomicInteger atomicInteger, AudioStateAnswer doneCallback) {
        this.address = address;
        this.states = hashMap;
        this.adapter = bluetoothAdapter;
        this.pending = atomicInteger;
        this.onDone = doneCallback;
    }

    @Override // android.bluetooth.BluetoothProfile.ServiceListener
    public final void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
        String key = i == 1 ? "call" : "media";
        this.counted |= 1 << i;
        try {
            Iterator it = bluetoothProfile.getConnectedDevices().iterator();
            String value = "disconnected"; // Initialize with disconnected
            while (it.hasNext()) {
                String upperCase = ((BluetoothDevice) it.next()).getAddress().toUpperCase(Locale.US);
                if (this.address.equals(upperCase)) {
                    value = "connected"; // Found our device, mark as connected
                    break; // Exit loop early as device is connected
                }
            }
            this.states.put(key, value);
        } catch (SecurityException e) {
            // Permission not granted or other security issue, report as unknown
            this.states.put(key, "unknown");
        } finally {
            this.adapter.closeProfileProxy(i, bluetoothProfile);
        }
        if (this.pending.decrementAndGet() == 0) {
            this.onDone.run();
        }
    }

    @Override // android.bluetooth.BluetoothProfile.ServiceListener
    public final void onServiceDisconnected(int profile) {
        // closeProfileProxy calls this for a profile that onServiceConnected already counted.
        if ((this.counted & 1 << profile) != 0) {
            return;
        }
        // The profile service is unavailable; count it as done.
        if (this.pending.decrementAndGet() == 0) {
            this.onDone.run();
        }
    }

}
