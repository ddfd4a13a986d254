/*
 * Tests MessengerIpcClient against a MessengerPeer that is bound in place of the Play services
 * register service, and checks that packets handed to the send handlers of serialTransService and
 * LordanixDFUService reach a shadow BluetoothGatt. The client sends from its own thread, so
 * runUntil keeps idling the main looper until a condition holds. Three helpers build the BLE side:
 * a writable characteristic attached to a service, a shadow GATT tied to a given callback, and a
 * read of the bytes last written to it. Static fields of the services are set or reset before each
 * run so the progress numbers start from known values.
 */
package transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.crrepa.ble.lordanix.dfu.LordanixDFUService;
import com.lordanix.serialtransport.serialTransService;
import com.lordanix.watchfacelibrary.LordanixWatchfaceService;

import gms.MessengerPeer;

import holder.ServiceHolder;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import lordanix.gatt.LordanixGattCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import serial.SerialTransportListener;

import start.BootApp;

import com.google.android.gms.tasks.Task;

/** MessengerIpcClient against the Play services side, and MessageHandler's packet-sending kinds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class MessengerIpcClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper until done holds (the client's own thread sends in between). */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Allows up to 500 rounds of about 10 ms each, roughly five seconds, before the assertion
        // below fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void requestsCompleteFromThePeersAnswerOrFailOnItsError() throws Exception {
        MessengerPeer peer = new MessengerPeer(Looper.getMainLooper(), 1, 2);
        // Binding the REGISTER intent aimed at the gms package now reaches the peer's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "Register"), peer.messenger.getBinder());
        // Clears the shared instance so getInstance builds a client for this test's application
        // rather than reusing one from an earlier test.
        MessengerIpcClient.instance = null;
        MessengerIpcClient client = MessengerIpcClient.getInstance(app);

        Bundle data = new Bundle();
        data.putString("sender", "1234");
        Task answered = client.enqueue(new IpcRequest(1, 1, 1, data));
        runUntil(answered::isComplete);
        // The answer comes back as a Bundle that still carries the sender value that was sent.
        assertEquals("1234", ((Bundle) answered.getResult()).getString("sender"));
        // The first message the peer received names the calling app's package.
        assertEquals(app.getPackageName(), peer.received.get(0).getString("pkg"));

        // The first queue closed when its last request was answered: the next ones bind again.
        Task acked = client.enqueue(new IpcRequest(2, 2, 0, new Bundle()));
        // This request is expected to fail with the error text the peer answers with, while the
        // one before it succeeds with a null result.
        Task refused = client.enqueue(new IpcRequest(3, 9, 1, new Bundle()));
        runUntil(() -> acked.isComplete() && refused.isComplete());
        assertTrue(acked.isSuccessful());
        assertNull(acked.getResult());
        assertEquals("Not supported by GmsCore", refused.getException().getMessage());
    }

    @Test
    public void messageHandlerWritesTheCallersPackets() throws Exception {
        // Granted first, so the GATT writes below are made with the connect permission held.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        // Twenty bytes: a 4-byte header followed by a 16-byte payload.
        byte[] packet = {0x20, 1, 0, 16, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

        serialTransService serial = Robolectric.setupService(serialTransService.class);
        serial.listener = new SerialTransportListener(0, new ServiceHolder(Robolectric.setupService(LordanixWatchfaceService.class)));
        serial.characteristic = characteristic();
        serial.gatt = gatt(new LordanixGattCallback(serial, 0));
        // Progress starts from zero with a total of 32 bytes, so a 16-byte payload gives 16 / 32 =
        // 50 percent.
        LordanixWatchfaceService.sentBytes = 0;
        LordanixWatchfaceService.totalBytes = 32;
        Message message = serial.sendHandler.obtainMessage(1);
        // The packet travels in the message's data Bundle under this key.
        message.getData().putByteArray("Lordanix.serial.BLE_DATA", packet);
        serial.sendHandler.sendMessage(message);
        // Idles the handler's own looper so the message is handled before the assertions run.
        shadowOf(serial.sendHandler.getLooper()).idle();
        assertArrayEquals(packet, written(serial.gatt));
        // The payload (the packet less its 4-byte header) counts towards the watch face's progress.
        assertEquals(16, LordanixWatchfaceService.sentBytes);
        assertEquals(50, LordanixWatchfaceService.lastProgress);

        LordanixDFUService dfu = Robolectric.setupService(LordanixDFUService.class);
        dfu.state = 3;
        dfu.characteristic = characteristic();
        dfu.gatt = gatt(new LordanixGattCallback(dfu, 2));
        // One packet is expected in total, so queueing this one should bring sentPackets to 1.
        dfu.totalPackets = 1;
        dfu.queuePacket(1, packet);
        shadowOf(dfu.sendHandler.getLooper()).idle();
        assertArrayEquals(packet, written(dfu.gatt));
        assertEquals(1, dfu.sentPackets);
    }

    private static BluetoothGattCharacteristic characteristic() {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Attaches the characteristic to a primary service, which the characteristic then refers
        // to as its service.
        new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY)
                .addCharacteristic(characteristic);
        return characteristic;
    }

    private static BluetoothGatt gatt(LordanixGattCallback callback) {
        // A remote device with a fixed address on the default adapter, with no real connection
        // behind it.
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        ((ShadowBluetoothGatt) Shadow.extract(gatt)).setGattCallback(callback);
        return gatt;
    }

    private static byte[] written(BluetoothGatt gatt) {
        // Only the most recent write is kept, so each assertion sees just the packet last sent
        // through that GATT.
        return ((ShadowBluetoothGatt) Shadow.extract(gatt)).getLatestWrittenBytes();
    }
}
