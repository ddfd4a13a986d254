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

    public HeadsetStateListener(String address, HashMap states, BluetoothAdapter adapter, AtomicInteger pending, AudioStateAnswer onDone) {
        this.address = address;
        this.states = states;
        this.adapter = adapter;
        this.pending = pending;
        this.onDone = onDone;
    }

    @Override // android.bluetooth.BluetoothProfile.ServiceListener
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        String key = profile == BluetoothProfile.HEADSET ? "call" : "media";
        this.counted |= 1 << profile;
        try {
            Iterator it = proxy.getConnectedDevices().iterator();
            String value = "disconnected"; // Initialize with disconnected
            while (it.hasNext()) {
                String deviceAddress = ((BluetoothDevice) it.next()).getAddress().toUpperCase(Locale.US);
                if (this.address.equals(deviceAddress)) {
                    value = "connected"; // Found our device, mark as connected
                    break; // Exit loop early as device is connected
                }
            }
            this.states.put(key, value);
        } catch (SecurityException e) {
            // Permission not granted or other security issue, report as unknown
            this.states.put(key, "unknown");
        } finally {
            this.adapter.closeProfileProxy(profile, proxy);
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
