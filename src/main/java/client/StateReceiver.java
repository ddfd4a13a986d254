package client;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.device.command.WatchSession;

/**
 * Merged receiver. Kind 3 follows the phone's Bluetooth switch for the watch session: when
 * Bluetooth is turning off or off, the watch link is closed (DISCONNECTED is posted if it was
 * connected); Dart reconnects once Bluetooth is back.
 */
public final class StateReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public StateReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 3: {
                if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    return;
                }
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                    ((WatchSession) this.target).disconnect();
                }
                return;
            }
        }
    }
}
