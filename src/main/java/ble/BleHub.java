package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.ArrayList;

import radio.AdapterHolder;
import scan.Scanner;

/**
 * Merged holder. The process-wide instance (kind 0, from getInstance) keeps the LE scanner in
 * first, the BluetoothManager in second and the adapter holder in third. Kind 5 is one
 * connection's connector: first the Context, second the BluetoothDevice, third the watch client.
 */
public final class BleHub {
    private static BleHub instance;

    public final int kind;
    public Object first;
    public Object second;
    public Object third;

    public BleHub(int kind) {
        this.kind = kind;
    }

    /**
     * Built on first use from the application context. Without a BluetoothManager the default
     * adapter is used, and both may be null on a device without Bluetooth.
     */
    public static synchronized BleHub getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            BluetoothManager manager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
            AdapterHolder holder = new AdapterHolder();
            holder.adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
            Scanner scanner = new Scanner();
            scanner.adapter = holder.adapter;
            scanner.results = new ArrayList<>();
            BleHub hub = new BleHub(0);
            hub.first = scanner;
            hub.second = manager;
            hub.third = holder;
            instance = hub;
        }
        return instance;
    }
}
