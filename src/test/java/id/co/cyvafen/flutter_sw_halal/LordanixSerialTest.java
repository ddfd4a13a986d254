/*
 * Checks how LordanixGattCallback hands GATT callbacks to the service it was built with, chosen by
 * the second constructor argument. That argument is 0 for a serialTransService, 1 for a
 * DfuBaseService and 2 for a LordanixDFUService. The tests cover a watch face background sent over
 * the serial link, the reassembly of notified packets and its error codes, a dropped link, and
 * serial writes held until their write callback. They also cover the DFU callbacks. The notify
 * helper overwrites the value of the shared serial characteristic before it delivers each packet.
 */
package id.co.cyvafen.flutter_sw_halal;

import static id.co.cyvafen.flutter_sw_halal.WatchScript.CALL;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.event;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Message;

import com.crrepa.ble.lordanix.dfu.LordanixDFUService;
import com.crrepa.ble.nrf.dfu.DfuBaseService;
import com.lordanix.serialtransport.serialTransService;
import com.lordanix.watchfacelibrary.LordanixWFService;
import com.lordanix.watchfacelibrary.LordanixWatchfaceService;

import dfu.DfuHandler;
import holder.ServiceHolder;
import lordanix.gatt.LordanixGattCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;

import serial.SerialTransportListener;
import start.BootApp;

/** LordanixGattCallback, the link of the SiFli serial transport, and its DFU callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class LordanixSerialTest {
    /**
     * A write-without-response characteristic on the serial UUID with no permissions, reused by
     * every test and by notify.
     */
    private final BluetoothGattCharacteristic serialCharacteristic = new BluetoothGattCharacteristic(
            UUID.fromString(LordanixGattCallback.SERIAL_UUID), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0);

    @Test
    public void aLordanixBackgroundGoesToTheWatchOverTheSerialLink() throws Exception {
        // With this layout reply the layout query settles on LORDANIX compression, so the
        // background is sent over the serial transport.
        String out = WatchScript.connected(WatchFaceTest.LAYOUT + "02", CALL + "queryWatchFaceLayout",
                CALL + "sendWatchFaceBackground {\"png\":" + WatchScript.png(16) + "}");
        assertTrue(out.contains("compression=LORDANIX"));
        // The file is one message on channel 1, in packets of the MTU's 244 bytes: first, continued, last.
        assertTrue(out.contains("watch got 0101"));
        assertTrue(out.contains("watch got 0102"));
        assertTrue(out.contains("watch got 0103"));
        // Progress reaches 100 and the completed event is the last line printed.
        assertTrue(out.contains(event(WatchFaceTest.TRANSFER, "progress=100")));
        assertTrue(out.endsWith(event(WatchFaceTest.TRANSFER, "completed") + "\n"));
    }

    @Test
    public void serialPacketsAreReassembledAndHandedOn() {
        serialTransService serial = serial();
        LordanixGattCallback callback = new LordanixGattCallback(serial, 0);
        // Traced from the asserts: byte 0 is the channel (5), byte 1 the packet kind (0, whole),
        // bytes 2 and 3 the length (3), then the payload 7, 8, 9.
        notify(callback, 5, 0, 3, 0, 7, 8, 9);
        assertEquals(5, serial.listener.channel);
        assertArrayEquals(new byte[]{7, 8, 9}, serial.listener.received);
        // The same message split into kinds 1, 2 and 3, carrying 1 2, then 3 4, then 5, which join
        // into the five bytes checked below.
        notify(callback, 6, 1, 5, 0, 1, 2);
        notify(callback, 6, 2, 3, 4);
        notify(callback, 6, 3, 5);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, serial.listener.received);
        // No error is reported for a message that arrives complete.
        assertEquals(0, serial.listener.error);
        // A further last packet, with no message begun on the channel, sets error 120.
        notify(callback, 6, 3, 6);
        assertEquals(120, serial.listener.error);
        serial = serial();
        // A fresh callback whose first packet is a continuation sets error 121.
        notify(new LordanixGattCallback(serial, 0), 6, 2, 1);
        assertEquals(121, serial.listener.error);
    }

    @Test
    public void aDroppedLinkWakesTheSecondWatchFaceService() {
        serialTransService serial = serial();
        // This listener is built with 3 and the second watch face service, unlike the one from
        // serial().
        serial.listener = new SerialTransportListener(3, new ServiceHolder(Robolectric.setupService(LordanixWFService.class)));
        // A new state of 0, disconnected, with status 8 gives error 130 on the listener and status
        // 105 on the transport.
        new LordanixGattCallback(serial, 0).onConnectionStateChange(null, 8, 0);
        assertEquals(130, serial.listener.error);
        assertEquals(105, serial.status);
    }

    @Test
    public void serialWritesWaitForTheirWriteCallback() throws Exception {
        // GATT writes require BLUETOOTH_CONNECT on recent platform levels.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        serialTransService serial = serial();
        // Adding the characteristic to a service gives it a parent service that a write can name.
        new BluetoothGattService(UUID.randomUUID(), 0).addCharacteristic(serialCharacteristic);
        serial.characteristic = serialCharacteristic;
        serial.gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        // The stack takes the writes, but their callbacks come only when the test gives them.
        shadowOf(serial.gatt).setGattCallback(new BluetoothGattCallback() { });
        byte[] first = {1, 0, 1, 0, 9};
        byte[] second = {1, 0, 1, 0, 8};
        // Both packets are queued at once on the send handler, under the key it reads, as message
        // 0.
        for (byte[] packet : new byte[][]{first, second}) {
            Message message = serial.sendHandler.obtainMessage(0);
            message.getData().putByteArray("Lordanix.serial.BLE_DATA", packet);
            serial.sendHandler.sendMessage(message);
        }
        LordanixGattCallback callback = new LordanixGattCallback(serial, 0);
        waitFor(() -> shadowOf(serial.gatt).getLatestWrittenBytes() != null);
        // After the first write lands, the pause gives the second one time to go out too; finding
        // the first bytes still latest shows the second one waits.
        Thread.sleep(100);
        assertArrayEquals(first, shadowOf(serial.gatt).getLatestWrittenBytes());
        // A successful write callback releases the next queued packet, which ends in 8.
        callback.onCharacteristicWrite(serial.gatt, serialCharacteristic, 0);
        waitFor(() -> shadowOf(serial.gatt).getLatestWrittenBytes()[4] == 8);
        // A failing status is not swallowed: 133 reaches the listener's writeStatus.
        callback.onCharacteristicWrite(serial.gatt, serialCharacteristic, 133);
        waitFor(() -> serial.listener.writeStatus == 133);
    }

    @Test
    public void dfuCallbacksReachTheirServices() {
        List<String> forwarded = new ArrayList<>();
        DfuHandler.GattCallback dfu = new DfuHandler.GattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                forwarded.add("changed");
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                forwarded.add("mtu " + mtu);
            }
        };
        DfuBaseService nordic = Robolectric.setupService(DfuBaseService.class);
        // The DFU service returns the handler above, so mode 1 forwards the characteristic and MTU
        // callbacks to it.
        nordic.mDfuServiceImpl = () -> dfu;
        LordanixGattCallback toNordic = new LordanixGattCallback(nordic, 1);
        toNordic.onCharacteristicChanged(null, serialCharacteristic);
        toNordic.onMtuChanged(null, 185, 0);
        assertEquals(List.of("changed", "mtu 185"), forwarded);
        dfu.controller.connected = true;
        // A disconnect while the controller is marked connected sets mError to 0x8008 and clears
        // the flag.
        toNordic.onConnectionStateChange(null, 8, 0);
        assertEquals(0x8008, nordic.mError);
        assertFalse(dfu.controller.connected);

        LordanixDFUService sifli = Robolectric.setupService(LordanixDFUService.class);
        sifli.characteristic = serialCharacteristic;
        LordanixGattCallback toSifli = new LordanixGattCallback(sifli, 2);
        toSifli.onMtuChanged(null, 185, 0);
        // 185 less the 3-byte ATT write header gives the packet size of 182.
        assertEquals(182, sifli.packetSize);
        toSifli.onCharacteristicWrite(null, serialCharacteristic, 0);
        assertTrue(sifli.writeDone);
        // The image start answer in one packet on channel 1: command 7, length 4, result 0, end mode 2, skip 1.
        notify(toSifli, 1, 0, 8, 0, 7, 0, 4, 0, 0, 0, 2, 1);
        assertEquals(7, sifli.lastCommand);
        assertEquals(2, sifli.endMode);
        assertEquals(1, sifli.skip);
    }

    /**
     * Gives each test a fresh transport whose listener is built with 0 and a first watch face
     * service, so errors and data start unset.
     */
    private static serialTransService serial() {
        serialTransService serial = Robolectric.setupService(serialTransService.class);
        serial.listener = new SerialTransportListener(0, new ServiceHolder(Robolectric.setupService(LordanixWatchfaceService.class)));
        return serial;
    }

    /**
     * The (byte) cast wraps values above 127, and the packet arrives as a notification with a null
     * gatt.
     */
    private void notify(LordanixGattCallback callback, int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        serialCharacteristic.setValue(value);
        callback.onCharacteristicChanged(null, serialCharacteristic);
    }

    /**
     * Polls up to 300 times every 10 ms, about 3 seconds, then asserts, so a timeout fails the
     * test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
