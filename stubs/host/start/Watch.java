// Stands in for the smartwatch, the BLE device the machines lack (part of the start, test class path): a plain
// scripted peer on Robolectric's Bluetooth shadows. Script verbs:
//   watch advertise <mac> <name> [rssi]  a watch in range: every 100 ms each running LE scan is told of it (rssi -60
//                                        when not given), and it accepts a GATT connection from the app; the link's
//                                        RSSI reads give that rssi
//   watch reply <cmd-hex> <frame-hex>... each time the app writes a frame whose command byte (byte 4) is cmd-hex, the
//                                        watch notifies these frames, in order; a later line for the same byte
//                                        replaces it. cmd-hex may go on with payload bytes (`3d01`: the request
//                                        for page 1); the longest key that begins the written command and payload
//                                        answers
//   watch send <frame-hex>...            the watch notifies these frames by itself, on the watch link that is up
// A connected watch offers one service with a write and a notify characteristic (the UUID constants of
// gatt.GattCallback, the notify one with its CCC descriptor) and counts as connected for BluetoothManager. It prints
// each frame the app writes as `watch got <hex>` (the written pieces joined as long as the FE EA header's length
// says), and notifies each frame in pieces of at most 20 bytes (the default MTU's payload). GATT callbacks reach the
// app on the main looper after the call that caused them, as a phone's stack delivers them later. The same service
// also offers the SiFli serial characteristic (LordanixGattCallback.SERIAL_UUID), which the vendor's serial transport
// connects to on a second link: that link's callbacks come at once, on the thread of the call (the transport waits
// for them on its own thread, where a phone's stack answers from another); `watch send` goes to the watch link (the
// app's gatt.GattCallback). It decodes nothing for the app: the script's bytes are the watch's answers. It also plays
// the phone's Bluetooth switch (verb `bluetooth on|off`): the adapter's state, BLE scanning with it, and the system's
// ACTION_STATE_CHANGED broadcast.
package start;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import ble.BleHub;
import gatt.GattCallback;
import lordanix.gatt.LordanixGattCallback;
import support.Platform;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Watch {
    private static final int PIECE = 20;
    private static final HexFormat HEX = HexFormat.of();

    private static final Map<String, byte[][]> replies = new HashMap<>();
    private static final Map<BluetoothDevice, Integer> inRange = new LinkedHashMap<>();
    private static int boot;
    private static Link link;
    private static PrintStream out = System.out;

    private Watch() {
    }

    /** Before each boot: the phone's Bluetooth is on, no watch is in range, and the app's link holders are empty. */
    static void reset() {
        replies.clear();
        inRange.clear();
        link = null;
        boot++;
        BluetoothAdapter.getDefaultAdapter().enable();
        ReflectionHelpers.setStaticField(BleHub.class, "instance", null);
        Platform.release();
    }

    /** The `bluetooth on|off` line: the user switches the phone's Bluetooth, BLE scanning with it. */
    static void bluetooth(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int state = on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
        Shadows.shadowOf(adapter).setState(state);
        Shadows.shadowOf(adapter).setBleScanAlwaysAvailable(on);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    /** One `watch` line, split at spaces. */
    static void run(String[] words, PrintStream printTo) {
        out = printTo;
        switch (words[1]) {
            case "advertise": {
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(words[2]);
                ShadowBluetoothDevice shadow = Shadows.shadowOf(device);
                shadow.setName(words[3]);
                shadow.setGattConnectionInterceptor(Link::new);
                if (inRange.isEmpty()) {
                    later(100, Watch::advertise);
                }
                inRange.put(device, words.length > 4 ? Integer.parseInt(words[4]) : -60);
                break;
            }
            case "reply":
                replies.put(HEX.formatHex(HEX.parseHex(words[2])), frames(words, 3));
                break;
            case "send":
                if (link == null) {
                    throw new IllegalStateException("watch send: no watch is connected");
                }
                link.send(frames(words, 2));
                break;
            default:
                throw new IllegalArgumentException("unknown watch verb " + words[1]);
        }
    }

    /**
     * Runs the watch's action on the main looper after {@code delay} ms; what an earlier boot left there is dropped,
     * also when it runs while the next test sets up, before there is an application.
     */
    private static void later(long delay, Runnable action) {
        int now = boot;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (now == boot && RuntimeEnvironment.getApplication() != null) {
                action.run();
            }
        }, delay);
    }

    /** The answer to a written command and payload (hex): the longest reply key it begins with, or none. */
    private static byte[][] reply(String sent) {
        String best = null;
        for (String key : replies.keySet()) {
            if (sent.startsWith(key) && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : replies.get(best);
    }

    private static byte[][] frames(String[] words, int from) {
        byte[][] frames = new byte[words.length - from][];
        for (int i = from; i < words.length; i++) {
            frames[i - from] = HEX.parseHex(words[i]);
        }
        return frames;
    }

    private static void advertise() {
        List<BluetoothAdapter.LeScanCallback> scans =
                new ArrayList<>(Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            for (Map.Entry<BluetoothDevice, Integer> watch : inRange.entrySet()) {
                scan.onLeScan(watch.getKey(), watch.getValue(), new byte[0]);
            }
        }
        later(100, Watch::advertise);
    }

    /** One GATT link: the watch stands between the app's callback and the shadow BluetoothGatt. */
    private static final class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(GattCallback.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        private final ByteArrayOutputStream written = new ByteArrayOutputStream();

        Link(BluetoothGatt gatt) {
            ShadowBluetoothGatt shadow = Shadows.shadowOf(gatt);
            this.gatt = gatt;
            this.app = shadow.getGattCallback();
            BluetoothGattService service =
                    new BluetoothGattService(GattCallback.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(GattCallback.WRITE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            this.notify.addDescriptor(new BluetoothGattDescriptor(GattCallback.CCC_UUID,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(this.notify);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(LordanixGattCallback.SERIAL_UUID),
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(this.notify);
            shadow.setGattCallback(this);
            shadow.setRssi(inRange.getOrDefault(gatt.getDevice(), -60));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            answer(() -> {
                BluetoothManager manager = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class);
                List<?> linked = ReflectionHelpers.getField(Shadows.shadowOf(manager), "bleDevices");
                linked.removeIf(entry -> ReflectionHelpers.callInstanceMethod(entry, "device") == gatt.getDevice());
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Shadows.shadowOf(manager).addDevice(BluetoothProfile.GATT, newState, gatt.getDevice());
                    link = link == null || this.app instanceof GattCallback ? this : link;
                } else if (link == this) {
                    link = null;
                }
                this.app.onConnectionStateChange(gatt, status, newState);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            answer(() -> this.app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            answer(() -> this.app.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            answer(() -> this.app.onMtuChanged(gatt, mtu, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            answer(() -> this.app.onReadRemoteRssi(gatt, rssi, status));
        }

        /** The watch link's callbacks go to the main looper, another link's at once (see the top comment). */
        private void answer(Runnable callback) {
            if (this.app instanceof GattCallback) {
                later(0, callback);
            } else {
                callback.run();
            }
        }

        /** A piece the app wrote; once its frame is whole the watch prints it and answers it. */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] piece = characteristic.getValue();
            this.written.write(piece, 0, piece.length);
            answer(() -> this.app.onCharacteristicWrite(gatt, characteristic, status));
            byte[] frame = this.written.toByteArray();
            boolean headed = frame.length >= 4 && frame[0] == (byte) 0xFE && frame[1] == (byte) 0xEA;
            if (headed && frame.length < ((frame[2] & 1) << 8 | frame[3] & 0xff)) {
                return;
            }
            this.written.reset();
            out.println("watch got " + HEX.formatHex(frame));
            byte[][] answer = frame.length > 4 ? reply(HEX.formatHex(frame, 4, frame.length)) : null;
            if (answer != null) {
                send(answer);
            }
        }

        void send(byte[][] frames) {
            for (byte[] frame : frames) {
                for (int start = 0; start < frame.length; start += PIECE) {
                    byte[] piece = Arrays.copyOfRange(frame, start, Math.min(frame.length, start + PIECE));
                    answer(() -> this.app.onCharacteristicChanged(this.gatt, this.notify, piece));
                }
            }
        }
    }
}
