/*
 * Routes Android Bluetooth GATT callbacks to one of three services chosen at construction, and
 * does the protocol work in place for two of them. Each handler writes its outcome into fields of
 * the owning service, such as status, error, link state, writeDone or descriptorWritten, and then
 * calls notifyAll on that service's lock, so a thread blocked in the service wakes and reads them.
 * On the serial path the steps run in a fixed order: a connect requests the MTU, the MTU result
 * starts service discovery with a 40-second timeout, and discovery stores the characteristic that
 * later frames arrive on. Notifications on that characteristic are framed packets that are
 * reassembled here, and on the LordanixDFU path complete messages are also decoded into responses.
 * The DfuBaseService path mostly forwards events to the handler that service holds.
 */
package lordanix.gatt;

import serial.SerialTransportListener;

import android.app.Service;
import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.crrepa.ble.nrf.dfu.DfuBaseService;
import com.crrepa.ble.lordanix.dfu.LordanixDFUService;
import com.lordanix.serialtransport.serialTransService;
import com.lordanix.watchfacelibrary.LordanixWFService;
import com.lordanix.watchfacelibrary.LordanixWatchfaceService;

import dfu.DfuController;
import dfu.DfuHandler;


import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;

import holder.ServiceHolder;
import state.ConnectionState;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import format.LogFormatter;
import util.DebugLogger;
import bytes.ByteReader;
import app.worker.CommandSender;

// Dispatches GATT events to the serial transport service (type 0), the DFU base service (type 1)
// or the LordaNix DFU service (any other type).
public final class LordanixGattCallback extends BluetoothGattCallback {
    // The SiFli serial transport's characteristic (notify and write), as the lookups below spell it.
    public static final String SERIAL_UUID = "00000000-0000-0200-6473-5f696c666973";

    /**
     * Selects the branch taken in every callback: 0 casts service to serialTransService, 1 to
     * DfuBaseService, and any other value to LordanixDFUService. A service of the wrong class for
     * its type fails with ClassCastException at the first cast.
     */
    public final int type;
    /**
     * Owning service whose fields every callback updates and whose lock it notifies. The serial
     * path also uses it as the Context for permission checks and local broadcasts.
     */
    public final Service service;

    /**
     * Both fields are final, so one instance serves a single service in a single mode for its
     * whole life.
     */
    public LordanixGattCallback(Service service, int type) {
        this.type = type;
        this.service = service;
    }

    /**
     * Shared exit for malformed serial frames: it logs the message and reports error 120 to the
     * serial listener. Callers return straight after, so any partly assembled message stays as it
     * was.
     */
    private void onSerialPacketError(String message) {
        Log.e("lordanix-serial", message);
        ((serialTransService) this.service).listener.onError(120);
    }

    /**
     * Handles connection changes for the serial transport. On connect it sets linkState 2 and, if
     * the connect permission is held, requests a 247-byte MTU; in high-speed mode it also asks for
     * high connection priority and the LE 2M PHY, with fixed pauses between the steps. Discovery
     * is not started here but later in onMtuChanged. On disconnect it records the status and GATT
     * code, resets linkState and tears down the watchface side.
     */
    private final void onSerialConnectionChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        super.onConnectionStateChange(bluetoothGatt, status, newState);
        Log.d("lordanix-serial", "serial onConnectionStateChange status " + status + ", newState " + newState);
        Log.d("lordanix-serial", "serial state " + ((serialTransService) this.service).linkState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            serialTransService serialService = (serialTransService) this.service;
            // linkState 2 marks the link as up but not yet usable. Discovery later raises it to 3
            // when the characteristic is found, or to 4 when it is not.
            serialService.linkState = 2;
            // The pauses here and below run inside the callback itself, so this handler returns
            // and notifies the lock only after all of them have passed.
            serialService.waitFor(500L);
            // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (API 31, S), so older
            // releases skip the check. On newer releases the GATT calls below are made only after
            // the permission is confirmed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ((serialTransService) this.service).checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                // A 247-byte MTU lets each ATT write carry up to 244 payload bytes, the MTU minus
                // the 3-byte header. The granted value arrives in onMtuChanged, which sets
                // packetSize and then starts service discovery.
                bluetoothGatt.requestMtu(247);
                // highSpeed is a static field of serialTransService, so it applies to every serial
                // connection and not to this service instance alone.
                if (serialTransService.highSpeed) {
                    Log.i("lordanix-serial", "wait more after mtu change");
                    ((serialTransService) this.service).waitFor(1000L);
                    // High priority shortens the connection interval, so writes and notifications
                    // flow faster. It is requested only after a further 1000 pause that follows
                    // the MTU request.
                    bluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    ((serialTransService) this.service).waitFor(500L);
                    // setPreferredPhy exists only from API 26 (O), so older releases keep the
                    // link's current PHY. 2M is requested for both directions with no coding
                    // preference.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        bluetoothGatt.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
                    }
                }
                ((serialTransService) this.service).waitFor(1000L);
                Log.i("lordanix-serial", "Connected to GATT server.");
            } else {
                Log.e("lordanix-serial", "no Permission");
                serialTransService deniedService = (serialTransService) this.service;
                // Status 112 tells the waiting thread that the permission check failed. The early
                // return skips the shared notify at the end because the lock has already been
                // notified here.
                deniedService.status = 112;
                synchronized (deniedService.lock) {
                    ((serialTransService) this.service).lock.notifyAll();
                }
                return;
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Disconnect records status 105 and the raw GATT code, drops linkState to 0 and
            // reports error 130 to the listener, all before the mode-specific teardown below.
            Log.d("lordanix-serial", "Bluetooth disconnect with: " + status + ", new state: " + newState);
            ((serialTransService) this.service).status = 105;
            ((serialTransService) this.service).gattStatus = status;
            ((serialTransService) this.service).linkState = 0;
            ((serialTransService) this.service).listener.onError(130);
            SerialTransportListener stateMachine = ((serialTransService) this.service).listener;
            // The listener's mode chooses which owning service is torn down. In both branches the
            // listener's callback must be a ServiceHolder whose service has that mode's class, or
            // the cast throws.
            switch (stateMachine.mode) {
                case 3:
                    Log.d("wf-service", "disconnect close");
                    LordanixWFService wfService = (LordanixWFService) ((ServiceHolder) stateMachine.callback).service;
                    // bound is cleared before unbinding, so a second disconnect event neither
                    // unbinds nor stops the serial service a second time.
                    if (wfService.bound) {
                        wfService.bound = false;
                        wfService.unbindService(wfService.connection);
                        wfService.stopService(new Intent(wfService, serialTransService.class));
                    }
                    break;
                default:
                    LordanixWatchfaceService watchfaceService = (LordanixWatchfaceService) ((ServiceHolder) stateMachine.callback).service;
                    // Stops the serial transport, then sets status 6 on the watchface service and
                    // wakes threads waiting on its own lock. That lock is a different one from the
                    // serial service lock notified at the end.
                    watchfaceService.stopSerialTransport();
                    LordanixWatchfaceService waitingService = (LordanixWatchfaceService) ((ServiceHolder) stateMachine.callback).service;
                    waitingService.status = 6;
                    synchronized (waitingService.lock) {
                        ((LordanixWatchfaceService) ((ServiceHolder) stateMachine.callback).service).lock.notifyAll();
                    }
                    break;
            }
        }
        // Reached on connect after all the pauses, on disconnect after teardown, and for any other
        // state. Waiting threads then re-read linkState, status and gattStatus.
        synchronized (((serialTransService) this.service).lock) {
            ((serialTransService) this.service).lock.notifyAll();
        }
    }

    /**
     * Handles connection changes for DfuBaseService. A failing status records an error code, a
     * connect starts service discovery, and a disconnect clears mConnectionState and wakes the DFU
     * controller. Every path except a successfully started discovery ends by notifying mLock.
     */
    private final void onDfuConnectionChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        // A failing status takes precedence over newState. For example, status 133 arriving with a
        // connect event still takes this branch and stores mError as 133 | 32768 = 32901, which
        // keeps the raw code in the low bits.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            DfuBaseService.loge("Connection state change error: " + status + " newState: " + newState);
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                ((DfuBaseService) this.service).mConnectionState = 0;
                // mDfuServiceImpl may be null before an implementation is set. When it is present,
                // its controller is marked disconnected and woken so it stops waiting on its own
                // lock.
                DfuHandler dfuHandler = ((DfuBaseService) this.service).mDfuServiceImpl;
                if (dfuHandler != null) {
                    DfuController dfuController = dfuHandler.getGattCallback().controller;
                    dfuController.connected = false;
                    dfuController.notifyLock();
                }
            }
            ((DfuBaseService) this.service).mError = status | 32768;
        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
            ((DfuBaseService) this.service).sendLogBroadcast(5, "Connected to " + ((DfuBaseService) this.service).mDeviceAddress);
            ((DfuBaseService) this.service).mConnectionState = -2;
            // Bonded devices get a 1600 pause before discovery, while other devices go straight
            // on.
            if (bluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                ((DfuBaseService) this.service).waitFor(1600);
            }
            ((DfuBaseService) this.service).sendLogBroadcast(1, "Discovering services...");
            ((DfuBaseService) this.service).sendLogBroadcast(0, "gatt.discoverServices()");
            // When discovery starts, the method returns without notifying, and
            // onServicesDiscovered wakes the waiting thread instead. If discovery fails to start,
            // mError becomes 4101 and the notify below runs.
            if (bluetoothGatt.discoverServices()) {
                return;
            }
            ((DfuBaseService) this.service).mError = 4101;
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            ((DfuBaseService) this.service).mConnectionState = 0;
            DfuHandler dfuHandler = ((DfuBaseService) this.service).mDfuServiceImpl;
            if (dfuHandler != null) {
                DfuController dfuController = dfuHandler.getGattCallback().controller;
                dfuController.connected = false;
                dfuController.notifyLock();
            }
        }
        // Shared exit for the failing-status, failed-discovery and disconnect paths.
        DfuBaseService dfuService = (DfuBaseService) this.service;
        synchronized (dfuService.mLock) {
            ((DfuBaseService) this.service).mLock.notifyAll();
        }
    }

    /**
     * Receives notifications. For the serial service it reassembles framed packets from the serial
     * characteristic and passes complete payloads to the listener, and the DFU base path forwards
     * them to its handler. The LordanixDFU path reassembles the same frame layout and then decodes
     * response commands on channel 1. Every frame starts with a channel byte and a packet type
     * byte.
     */
    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        int newIndex;
        switch (this.type) {
            case 0:
                // Only the serial characteristic is parsed; notifications from any other
                // characteristic are just logged below.
                if (bluetoothGattCharacteristic.getUuid().toString().equals(SERIAL_UUID)) {
                    byte[] value = bluetoothGattCharacteristic.getValue();
                    // Two bytes are the minimum for the channel and packet type. A null or shorter
                    // value is reported as error 120 through onSerialPacketError.
                    if (value == null || value.length < 2) {
                        onSerialPacketError("packet len error, too short");
                        return;
                    }
                    byte channel = value[0];
                    byte packetType = value[1];
                    // Length fields are decoded with the byte order held by the service, so both
                    // ends must agree on it.
                    ByteOrder byteOrder = ((serialTransService) this.service).byteOrder;
                    // packet types: 0 single packet, 1 first, 2 continued, 3 last
                    if (packetType == 0) {
                        // A single packet needs a two-byte length after the header, so it must be
                        // at least 4 bytes long.
                        if (value.length < 4) {
                            onSerialPacketError("single packet len error, packet len: " + value.length);
                            return;
                        }
                        byte[] lengthBytes = new byte[2];
                        System.arraycopy(value, 2, lengthBytes, 0, 2);
                        // The length is a signed short, so a field value above 32767 reads as
                        // negative and is rejected below.
                        short length = ByteBuffer.wrap(lengthBytes, 0, 2).order(byteOrder).getShort();
                        // The payload may be shorter than the bytes that follow, but not longer. A
                        // 10-byte notification with length 6 passes and delivers bytes 4 to 9,
                        // while length 7 is rejected; extra trailing bytes are ignored.
                        if (length < 0 || length > value.length - 4) {
                            onSerialPacketError("single packet len error, dataLen: " + length + ", packet len: " + value.length);
                            return;
                        }
                        byte[] payload = new byte[length];
                        System.arraycopy(value, 4, payload, 0, length);
                        ((serialTransService) this.service).listener.onData(channel, payload);
                        return;
                    } else if (packetType == 1) {
                        if (value.length < 4) {
                            onSerialPacketError("first packet len error, packet len: " + value.length);
                            return;
                        }
                        byte[] lengthBytes = new byte[2];
                        System.arraycopy(value, 2, lengthBytes, 0, 2);
                        // The first packet carries the total message length, not the size of its
                        // own data.
                        short totalLength = ByteBuffer.wrap(lengthBytes, 0, 2).order(byteOrder).getShort();
                        int dataLength = value.length - 4;
                        // The first packet may carry at most the announced total. For example,
                        // total 500 in a 244-byte notification carries 240 data bytes and passes,
                        // while total 200 with 240 data bytes is rejected.
                        if (totalLength < 0 || dataLength > totalLength) {
                            onSerialPacketError("first packet len error, dataLen: " + dataLength + ", serial len: " + totalLength);
                            return;
                        }
                        ((serialTransService) this.service).incomingLength = totalLength;
                        ((serialTransService) this.service).incomingReceived = 0;
                        ((serialTransService) this.service).incoming = new byte[totalLength];
                        // By this point the counters are reset and a fresh buffer of the total
                        // length has replaced any message still in progress. The first packet's
                        // data lands at offset 0.
                        System.arraycopy(value, 4, ((serialTransService) this.service).incoming, 0, dataLength);
                        // newIndex is stored into incomingReceived after the branches; in the
                        // example above it becomes 240.
                        newIndex = ((serialTransService) this.service).incomingReceived + dataLength;
                    } else if (packetType == 2) {
                        // Continue and last packets have only the 2-byte header, so every byte
                        // from offset 2 on is data.
                        int dataLength = value.length - 2;
                        // incomingLength 0 means no first packet has set up a message, so the
                        // packet is dropped with error 121.
                        if (((serialTransService) this.service).incomingLength == 0) {
                            Log.e("lordanix-serial", "not receive first packet!");
                            ((serialTransService) this.service).listener.onError(121);
                            return;
                        }
                        int endIndex = dataLength + ((serialTransService) this.service).incomingReceived;
                        serialTransService serialService = (serialTransService) this.service;
                        int totalLength = serialService.incomingLength;
                        // The continuation must still fit in the buffer. Continuing the example, a
                        // 244-byte continuation carries 242 bytes and moves the index from 240 to
                        // 482, but one that would pass 500 is rejected with error 120.
                        if (endIndex <= totalLength) {
                            System.arraycopy(value, 2, serialService.incoming, serialService.incomingReceived, dataLength);
                            newIndex = ((serialTransService) this.service).incomingReceived + dataLength;
                        } else {
                            StringBuilder errorMessage = CommandSender.prefixedBuilder(dataLength, "continue packet len error, dataLen: ", ", serial index: ");
                            errorMessage.append(((serialTransService) this.service).incomingReceived);
                            errorMessage.append(", serial len: ");
                            errorMessage.append(((serialTransService) this.service).incomingLength);
                            Log.e("lordanix-serial", errorMessage.toString());
                            ((serialTransService) this.service).listener.onError(120);
                            return;
                        }
                    } else if (packetType == 3) {
                        // A last packet must end the message exactly. With 482 of 500 bytes
                        // received, it must be 20 bytes long so that its 18 data bytes make
                        // endIndex equal 500; any other size is reported as error 120.
                        int dataLength = value.length - 2;
                        int endIndex = dataLength + ((serialTransService) this.service).incomingReceived;
                        serialTransService serialService = (serialTransService) this.service;
                        if (serialService.incoming != null && endIndex == serialService.incomingLength) {
                            System.arraycopy(value, 2, serialService.incoming, serialService.incomingReceived, dataLength);
                            serialTransService finishedService = (serialTransService) this.service;
                            finishedService.incomingReceived += dataLength;
                            SerialTransportListener stateMachine = finishedService.listener;
                            // The assembly buffer itself is passed to onData. The next first
                            // packet allocates a new buffer rather than reusing this one.
                            byte[] payload = finishedService.incoming;
                            stateMachine.onData(channel, payload);
                            return;
                        }
                        StringBuilder errorMessage = CommandSender.prefixedBuilder(dataLength, "last packet len error, dataLen: ", ", serial index: ");
                        errorMessage.append(((serialTransService) this.service).incomingReceived);
                        errorMessage.append(", serial len: ");
                        errorMessage.append(((serialTransService) this.service).incomingLength);
                        Log.e("lordanix-serial", errorMessage.toString());
                        ((serialTransService) this.service).listener.onError(120);
                        return;
                    } else {
                        // Packet types other than 0 to 3 are ignored without any error.
                        return;
                    }
                    ((serialTransService) this.service).incomingReceived = newIndex;
                    return;
                }
                Log.d("lordanix-serial", "other notify");
                return;
            // The DFU base path passes notifications to its handler's GATT callback and drops them
            // while no handler is set.
            case 1:
                DfuHandler dfuHandler = ((DfuBaseService) this.service).mDfuServiceImpl;
                if (dfuHandler != null) {
                    dfuHandler.getGattCallback().onCharacteristicChanged(bluetoothGatt, bluetoothGattCharacteristic);
                    return;
                }
                return;
            default:
                // On the LordanixDFU path, the expected characteristic is the one stored on the
                // service during discovery, compared by UUID string.
                super.onCharacteristicChanged(bluetoothGatt, bluetoothGattCharacteristic);
                if (bluetoothGattCharacteristic.getUuid().toString().equals(((LordanixDFUService) this.service).characteristic.getUuid().toString())) {
                    byte[] value = bluetoothGattCharacteristic.getValue();
                    LordanixDFUService lordanixDFUService = (LordanixDFUService) this.service;
                    if (value == null || value.length < 2) {
                        DebugLogger.warn("packet length error, too short");
                        return;
                    }
                    // The channel is overwritten by every frame, so the channel in a message's
                    // last frame decides whether it is decoded below.
                    lordanixDFUService.incomingChannel = value[0];
                    byte dfuPacketType = value[1];
                    byte[] message = null;
                    if (dfuPacketType == 0) {
                        // Frames shorter than 4 bytes get -1, which forces the length warning
                        // below instead of reading the field.
                        int payloadLength = value.length >= 4 ? ByteReader.readShort(2, value) : -1;
                        if (payloadLength < 0 || payloadLength > value.length - 4) {
                            DebugLogger.warn("single packet length error, len: " + payloadLength + ", packet len: " + value.length);
                        } else {
                            // A single packet replaces the incoming buffer and is complete at
                            // once, so message is set directly.
                            lordanixDFUService.incomingLength = payloadLength;
                            lordanixDFUService.incoming = new byte[payloadLength];
                            System.arraycopy(value, 4, lordanixDFUService.incoming, 0, payloadLength);
                            message = lordanixDFUService.incoming;
                        }
                    } else if (dfuPacketType == 1) {
                        // Unlike the serial path, a failed check here only logs a warning. No
                        // error is set, and the lock is still notified at the end.
                        int totalLength = value.length >= 4 ? ByteReader.readShort(2, value) : -1;
                        if (totalLength < 0 || value.length - 4 > totalLength) {
                            DebugLogger.warn("first packet length error, len: " + totalLength + ", packet len: " + value.length);
                        } else {
                            // The first frame resets the count and copies all its data bytes,
                            // value.length minus 4, into a fresh buffer of the announced length.
                            lordanixDFUService.incomingReceived = 0;
                            lordanixDFUService.incomingLength = totalLength;
                            lordanixDFUService.incoming = new byte[lordanixDFUService.incomingLength];
                            StringBuilder lengthLog = new StringBuilder("receiveDataLen ");
                            LogFormatter.logValue(lordanixDFUService.incomingLength, lengthLog);
                            System.arraycopy(value, 4, lordanixDFUService.incoming, 0, value.length - 4);
                            lordanixDFUService.incomingReceived = (value.length - 4) + lordanixDFUService.incomingReceived;
                        }
                    } else if (dfuPacketType == 2) {
                        // A continuation is accepted only after a first frame has allocated the
                        // buffer, and only while its data still fits in it.
                        if (lordanixDFUService.incoming == null || lordanixDFUService.incomingReceived + (value.length - 2) > lordanixDFUService.incoming.length) {
                            DebugLogger.warn("continue packet length error, index: " + lordanixDFUService.incomingReceived + ", packet len: " + value.length);
                        } else {
                            System.arraycopy(value, 2, lordanixDFUService.incoming, lordanixDFUService.incomingReceived, value.length - 2);
                            lordanixDFUService.incomingReceived = (value.length - 2) + lordanixDFUService.incomingReceived;
                        }
                    } else if (dfuPacketType == 3) {
                        if (lordanixDFUService.incoming == null || lordanixDFUService.incomingReceived + (value.length - 2) > lordanixDFUService.incoming.length) {
                            DebugLogger.warn("last packet length error, index: " + lordanixDFUService.incomingReceived + ", packet len: " + value.length);
                        } else {
                            System.arraycopy(value, 2, lordanixDFUService.incoming, lordanixDFUService.incomingReceived, value.length - 2);
                            lordanixDFUService.incomingReceived = (value.length - 2) + lordanixDFUService.incomingReceived;
                            // The message completes only when the received count equals the
                            // announced length exactly. A shorter total is logged and nothing is
                            // decoded.
                            if (lordanixDFUService.incomingReceived == lordanixDFUService.incomingLength) {
                                DebugLogger.info("receive finish");
                                message = lordanixDFUService.incoming;
                            } else {
                                DebugLogger.warn("length error, final: " + lordanixDFUService.incomingReceived + ", expect: " + lordanixDFUService.incomingLength);
                            }
                        }
                    }
                    // Only complete messages of at least 4 bytes on channel 1 are decoded. Each
                    // begins with a command code and a length field, and most responses put a
                    // result field at offset 4.
                    if (message != null && message.length >= 4 && lordanixDFUService.incomingChannel == 1) {
                        int command = ByteReader.readShort(0, message);
                        int messageLength = ByteReader.readShort(2, message);
                        // Most response cases record the result with recordAnswer, set
                        // answerReceived so the waiting sender knows a reply arrived, and copy a
                        // non-zero result into error. The exceptions are noted per case.
                        switch (command) {
                            case 1: {
                                StringBuilder lengthLog = new StringBuilder("receive init response len ");
                                LogFormatter.logValue(message.length, lengthLog);
                                lordanixDFUService.answerReceived = true;
                                int result = ByteReader.readShort(4, message);
                                lordanixDFUService.log(5, "image init response " + result);
                                lordanixDFUService.recordAnswer(command, result);
                                // A non-zero init result becomes the error; on success, byte 6
                                // gives the boot mode.
                                if (result != 0) {
                                    CommandSender.logValue("receive init response ", result);
                                    lordanixDFUService.error = result;
                                } else {
                                    byte boot = message[6];
                                    DebugLogger.info("receive init response, result: " + result + ", boot: " + ((int) boot));
                                    lordanixDFUService.bootMode = boot;
                                }
                                break;
                            }
                            case 4: {
                                DebugLogger.info("receive resume response");
                                lordanixDFUService.answerReceived = true;
                                int result = ByteReader.readShort(4, message);
                                lordanixDFUService.recordAnswer(command, result);
                                if (result != 0) {
                                    lordanixDFUService.error = result;
                                    break;
                                }
                                byte boot = message[6];
                                lordanixDFUService.bootMode = boot;
                                lordanixDFUService.restart = message[7];
                                CommandSender.logValue("resume message len ", messageLength);
                                StringBuilder resumeLog;
                                int lastValue;
                                // The resume layout depends on the length field. With 8, the count
                                // is read at offset 8 and the image id from byte 10. With 12, the
                                // count comes from readInt and the image id and reply frequency
                                // from bytes 12 and 13. Any other length fails with error 71.
                                if (messageLength == 8) {
                                    lordanixDFUService.count = ByteReader.readShort(8, message);
                                    lordanixDFUService.imageId = message[10];
                                    resumeLog = new StringBuilder("resume rsp, img id ");
                                    resumeLog.append(lordanixDFUService.imageId);
                                    resumeLog.append(", img num ");
                                    lastValue = lordanixDFUService.count;
                                } else {
                                    if (messageLength != 12) {
                                        DebugLogger.info("fail to resume due to get data error");
                                        lordanixDFUService.error = 71;
                                        break;
                                    }
                                    lordanixDFUService.count = ByteReader.readInt(message);
                                    lordanixDFUService.imageId = message[12];
                                    lordanixDFUService.replyFrequency = message[13];
                                    resumeLog = new StringBuilder("resume rsp, img id ");
                                    resumeLog.append(lordanixDFUService.imageId);
                                    resumeLog.append(", img num ");
                                    resumeLog.append(lordanixDFUService.replyFrequency);
                                    resumeLog.append(",reply freq ");
                                    lastValue = lordanixDFUService.replyFrequency;
                                }
                                LogFormatter.logValue(lastValue, resumeLog);
                                StringBuilder bootLog = CommandSender.prefixedBuilder(boot, "resume rsp: boot ", ", resume restart ");
                                LogFormatter.logValue(lordanixDFUService.restart, bootLog);
                                break;
                            }
                            case 7: {
                                int result = ByteReader.readShort(4, message);
                                lordanixDFUService.recordAnswer(command, result);
                                DebugLogger.info("LORDANIX_DFU_IMAGE_SEND_START_RESPONSE " + result);
                                lordanixDFUService.log(5, "image start rsp " + result);
                                lordanixDFUService.answerReceived = true;
                                if (result != 0) {
                                    lordanixDFUService.error = result;
                                } else if (message.length == 8) {
                                    lordanixDFUService.endMode = message[6];
                                    StringBuilder modeLog = new StringBuilder("wait end mode ");
                                    LogFormatter.logValue(lordanixDFUService.endMode, modeLog);
                                    lordanixDFUService.skip = message[7];
                                    DebugLogger.warn("image skip " + lordanixDFUService.skip);
                                }
                                break;
                            }
                            case 9: {
                                // Here the result is a single byte at offset 4 rather than a
                                // two-byte field. Since Java bytes are signed, raw values above
                                // 127 arrive as negative numbers.
                                int result = message[4];
                                DebugLogger.info("DFU_IMAGE_END_RESPONSE " + result);
                                lordanixDFUService.log(5, "image end rsp " + result);
                                lordanixDFUService.recordAnswer(command, result);
                                lordanixDFUService.answerReceived = true;
                                if (result != 0) {
                                    lordanixDFUService.error = result;
                                }
                                break;
                            }
                            case 11: {
                                int result = ByteReader.readShort(4, message);
                                DebugLogger.info("DFU_IMAGE_PACKET_DATA_RESPONSE " + result);
                                lordanixDFUService.recordAnswer(command, result);
                                lordanixDFUService.answerReceived = true;
                                if (result != 0) {
                                    lordanixDFUService.error = result;
                                }
                                break;
                            }
                            case 13: {
                                // This is also a single-byte result, read the same way as in the
                                // image end response.
                                int result = message[4];
                                DebugLogger.info("DFU_END " + result);
                                lordanixDFUService.recordAnswer(command, result);
                                lordanixDFUService.answerReceived = true;
                                if (result != 0) {
                                    lordanixDFUService.error = result;
                                }
                                break;
                            }
                            case 22: {
                                lordanixDFUService.answerReceived = true;
                                int result = ByteReader.readShort(4, message);
                                lordanixDFUService.recordAnswer(command, result);
                                DebugLogger.info("processNotify: result " + result);
                                lordanixDFUService.log(5, "dfu file init rsp result " + result);
                                if (result != 0) {
                                    lordanixDFUService.error = result;
                                    break;
                                }
                                // On success, the mode value is read at offset 6 and the count
                                // through readInt, and both are then logged.
                                lordanixDFUService.initValue = ByteReader.readShort(6, message);
                                lordanixDFUService.count = ByteReader.readInt(message);
                                StringBuilder initLog = CommandSender.prefixedBuilder(result, "processNotify: init response ", ", mode ");
                                initLog.append(lordanixDFUService.initValue);
                                initLog.append(", ");
                                DebugLogger.warn(initLog.append(lordanixDFUService.count).toString());
                                break;
                            }
                            case 25: {
                                int result = ByteReader.readShort(4, message);
                                lordanixDFUService.recordAnswer(command, result);
                                lordanixDFUService.answerReceived = true;
                                if (result != 0) {
                                    lordanixDFUService.error = result;
                                }
                                break;
                            }
                            case 27: {
                                int result = ByteReader.readShort(4, message);
                                lordanixDFUService.recordAnswer(command, result);
                                lordanixDFUService.answerReceived = true;
                                if (result != 0) {
                                    DebugLogger.warn("file packet result " + result);
                                    lordanixDFUService.error = result;
                                }
                                // packetValue and packetIndex are updated even when the result is
                                // non-zero.
                                lordanixDFUService.packetValue = ByteReader.readShort(6, message);
                                lordanixDFUService.packetIndex = ByteReader.readInt(message);
                                break;
                            }
                            case 29: {
                                int result = ByteReader.readShort(4, message);
                                lordanixDFUService.recordAnswer(command, result);
                                DebugLogger.info("file end " + result);
                                // error is assigned the result whatever its value, so a successful
                                // file end also resets error to 0. The total-end case below does
                                // the same.
                                lordanixDFUService.error = result;
                                lordanixDFUService.answerReceived = true;
                                break;
                            }
                            case 31: {
                                int result = ByteReader.readShort(4, message);
                                lordanixDFUService.recordAnswer(command, result);
                                DebugLogger.info("file total end " + result);
                                lordanixDFUService.log(5, "file total end " + result);
                                lordanixDFUService.error = result;
                                lordanixDFUService.answerReceived = true;
                                break;
                            }
                            case 33: {
                                lordanixDFUService.answerReceived = true;
                                DebugLogger.info("data length " + message.length);
                                int result = ByteReader.readShort(4, message);
                                DebugLogger.info("dfu init rsp ext result " + result);
                                lordanixDFUService.recordAnswer(command, result);
                                if (result != 0) {
                                    lordanixDFUService.error = result;
                                    break;
                                }
                                // The extended init response carries the resume flag, restart,
                                // count, image id, reply frequency and boot mode at fixed
                                // positions 6 to 14. A version byte at 15 is only logged.
                                lordanixDFUService.initValue = message[6];
                                lordanixDFUService.restart = message[7];
                                lordanixDFUService.count = ByteReader.readInt(message);
                                lordanixDFUService.imageId = message[12];
                                lordanixDFUService.replyFrequency = message[13];
                                lordanixDFUService.bootMode = message[14];
                                DebugLogger.info("remote dfu version " + ((int) message[15]));
                                DebugLogger.info("dfu init rsp ext resume " + lordanixDFUService.initValue + ", restart " + lordanixDFUService.restart);
                                DebugLogger.info("dfu init rsp ext count " + lordanixDFUService.count + ", id " + lordanixDFUService.imageId + ", rsp "
                                        + lordanixDFUService.replyFrequency + ", boot " + lordanixDFUService.bootMode);
                                lordanixDFUService.log(5, "init rsp ext " + result);
                                lordanixDFUService.log(0, "dfu init rsp ext resume " + lordanixDFUService.initValue + ", restart " + lordanixDFUService.restart);
                                lordanixDFUService.log(0, "dfu init rsp ext count " + lordanixDFUService.count + ", id " + lordanixDFUService.imageId + ", rsp "
                                        + lordanixDFUService.replyFrequency + ", boot " + lordanixDFUService.bootMode);
                                break;
                            }
                            case 35: {
                                // The loss report passes the raw byte at offset 4 to recordAnswer
                                // and does not set answerReceived.
                                lordanixDFUService.recordAnswer(command, message[4]);
                                lordanixDFUService.packetValue = ByteReader.readShort(6, message);
                                // a repeated loss report within two seconds is ignored
                                if (lordanixDFUService.packetIndex == ByteReader.readInt(message) && System.currentTimeMillis() - lordanixDFUService.lostCheckTime < 2000L) {
                                    DebugLogger.warn("repeat message, ignore");
                                    break;
                                }
                                // The index and time are stored only for reports that are handled,
                                // so the two-second window runs from the last handled report of an
                                // index. For example, a second report of index 40 after 1.5 s is
                                // ignored, while one after 2.5 s is handled again.
                                lordanixDFUService.packetIndex = ByteReader.readInt(message);
                                lordanixDFUService.lostCheckTime = System.currentTimeMillis();
                                DebugLogger.warn("lost check at index " + lordanixDFUService.packetIndex);
                                DebugLogger.info("sendDfuLinkLoseResponse");
                                // The reply uses the same layout as incoming messages: a command
                                // field of 36, a length field of 2 and a two-byte body of 0, six
                                // bytes in all, queued through queuePacket.
                                byte[] loseResponse = new byte[6];
                                ByteReader.writeShort(loseResponse, 36, 0);
                                ByteReader.writeShort(loseResponse, 2, 2);
                                ByteReader.writeShort(loseResponse, 0, 4);
                                lordanixDFUService.queuePacket(0, loseResponse);
                                lordanixDFUService.error = 13;
                                // removeMessages(1) removes any pending sendHandler messages whose
                                // what is 1, so they do not run after the loss report; error 13 is
                                // set just before.
                                lordanixDFUService.sendHandler.removeMessages(1);
                                break;
                            }
                            case 37: {
                                int result = ByteReader.readShort(4, message);
                                lordanixDFUService.recordAnswer(command, result);
                                DebugLogger.info("dfu abort with " + result);
                                lordanixDFUService.log(5, "dfu abort " + result);
                                lordanixDFUService.error = result;
                                lordanixDFUService.answerReceived = true;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    // The lock is notified for every notification on the DFU characteristic,
                    // including partial and rejected frames. Waiters must therefore check
                    // answerReceived or error rather than assume a response arrived.
                    synchronized (((LordanixDFUService) this.service).lock) {
                        ((LordanixDFUService) this.service).lock.notifyAll();
                    }
                }
                return;
        }
    }

    /**
     * Only the DFU base path handles reads, by forwarding them. The serial and LordanixDFU
     * services fall to the default, which just calls the base implementation.
     */
    @Override // android.bluetooth.BluetoothGattCallback
    public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
        switch (this.type) {
            case 1:
                DfuHandler dfuHandler = ((DfuBaseService) this.service).mDfuServiceImpl;
                if (dfuHandler != null) {
                    dfuHandler.getGattCallback().onCharacteristicRead(bluetoothGatt, bluetoothGattCharacteristic, status);
                    return;
                }
                return;
            default:
                super.onCharacteristicRead(bluetoothGatt, bluetoothGattCharacteristic, status);
                return;
        }
    }

    /**
     * Write completions unblock the writer. The serial path records a failing status and sets
     * writeDone, the LordanixDFU path sets writeDone whatever the status, and both then notify
     * their service's lock.
     */
    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
        switch (this.type) {
            case 0:
                // A failed write overwrites status with the raw GATT code. writeDone is set either
                // way, so the writer must read status to tell success from failure.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Log.e("lordanix-serial", "Write fail: " + status);
                    ((serialTransService) this.service).status = status;
                }
                ((serialTransService) this.service).writeDone = true;
                synchronized (((serialTransService) this.service).lock) {
                    ((serialTransService) this.service).lock.notifyAll();
                }
                return;
            case 1:
                DfuHandler dfuHandler = ((DfuBaseService) this.service).mDfuServiceImpl;
                if (dfuHandler != null) {
                    dfuHandler.getGattCallback().onCharacteristicWrite(bluetoothGatt, bluetoothGattCharacteristic, status);
                    return;
                }
                return;
            default:
                // The LordanixDFU path does not look at status at all, so a failed write wakes the
                // writer just like a successful one.
                super.onCharacteristicWrite(bluetoothGatt, bluetoothGattCharacteristic, status);
                ((LordanixDFUService) this.service).writeDone = true;
                LordanixDFUService lordanixDFUService = (LordanixDFUService) this.service;
                synchronized (lordanixDFUService.lock) {
                    ((LordanixDFUService) this.service).lock.notifyAll();
                }
                return;
        }
    }

    /**
     * Connection changes for the serial and DFU base services go to the helpers above. The
     * LordanixDFU path is handled inline and drives the connect, cache refresh and discovery steps
     * itself.
     */
    @Override // android.bluetooth.BluetoothGattCallback
    public final void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        switch (this.type) {
            case 0:
                onSerialConnectionChange(bluetoothGatt, status, newState);
                return;
            case 1:
                onDfuConnectionChange(bluetoothGatt, status, newState);
                return;
            default:
                super.onConnectionStateChange(bluetoothGatt, status, newState);
                DebugLogger.info("onConnectionStateChange status " + status + ", new state " + newState);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // linkUp filters out a repeated connect event for the same link, and it is
                    // cleared again on disconnect.
                    if (((LordanixDFUService) this.service).linkUp) {
                        DebugLogger.warn("return for repeat");
                        return;
                    }
                    ((LordanixDFUService) this.service).linkUp = true;
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    ((LordanixDFUService) this.service).linkUp = false;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    LordanixDFUService lordanixDFUService = (LordanixDFUService) this.service;
                    // state 3 is set when discovery finds the characteristic, so a connect event
                    // after that changes nothing.
                    if (lordanixDFUService.state == 3) {
                        DebugLogger.warn("state is ready!");
                        return;
                    }
                    ConnectionState connectionState = lordanixDFUService.connectionState;
                    int currentState = connectionState.state;
                    // connectionState values 2 and 10 are the ones the disconnect branch below
                    // treats as a remote reboot and a reboot retry. A reconnect in either state
                    // moves it to 3.
                    if (currentState == 2 || currentState == 10) {
                        connectionState.state = 3;
                    }
                    // state 2 marks the link as connected but not discovered. The sequence then
                    // waits, attaches the GATT object to the service, waits, refreshes the cache
                    // and waits again, 4000 in pauses before discovery starts.
                    lordanixDFUService.state = 2;
                    lordanixDFUService.waitFor(1000L);
                    LordanixDFUService.attachGatt((LordanixDFUService) this.service, bluetoothGatt);
                    ((LordanixDFUService) this.service).waitFor(1000L);
                    // clears the cached GATT database through the hidden refresh() method
                    try {
                        // A failed reflective call is only logged and recorded at level 15, and
                        // the connection still goes on to discovery.
                        DebugLogger.info("Refreshing result: " + ((Boolean) bluetoothGatt.getClass().getMethod("refresh").invoke(bluetoothGatt)).booleanValue());
                    } catch (Exception exception) {
                        DebugLogger.warn("An exception occurred while refreshing device");
                        exception.printStackTrace();
                        ((LordanixDFUService) this.service).log(15, "Refreshing failed");
                    }
                    ((LordanixDFUService) this.service).waitFor(2000L);
                    // An error already set by the end of the pauses aborts the connection. The
                    // GATT is closed if the permission allows it, otherwise error 61 is set, and
                    // in both cases the waiter is notified.
                    if (((LordanixDFUService) this.service).error != 0) {
                        DebugLogger.info("abort connect due to error");
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ((LordanixDFUService) this.service).checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                            bluetoothGatt.close();
                            synchronized (lordanixDFUService.lock) {
                                ((LordanixDFUService) this.service).lock.notifyAll();
                            }
                            return;
                        } else {
                            DebugLogger.warn("no Permission");
                            ((LordanixDFUService) this.service).error = 61;
                            synchronized (lordanixDFUService.lock) {
                                ((LordanixDFUService) this.service).lock.notifyAll();
                            }
                            return;
                        }
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ((LordanixDFUService) this.service).checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        // Discovery gets a 40-second timeout on timeoutHandler, which
                        // onServicesDiscovered removes. If discovery fails to start, error 66 is
                        // set and control falls through to the notify at the end.
                        boolean discoverServices = bluetoothGatt.discoverServices();
                        lordanixDFUService.timeoutHandler.postDelayed(lordanixDFUService.timeoutRunnable, 40000L);
                        DebugLogger.info("Attempting to start service discovery:" + discoverServices);
                        if (discoverServices) {
                            return;
                        }
                        ((LordanixDFUService) this.service).error = 66;
                    } else {
                        DebugLogger.warn("no Permission");
                        ((LordanixDFUService) this.service).error = 61;
                        synchronized (lordanixDFUService.lock) {
                            ((LordanixDFUService) this.service).lock.notifyAll();
                            return;
                        }
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // On disconnect the GATT is closed and state is reset to 0. Which error, if
                    // any, is set depends on connectionState and status.
                    CommandSender.logValue("disconnect with ", status);
                    ((LordanixDFUService) this.service).log(5, "disconnect with " + status);
                    ((LordanixDFUService) this.service).gattStatus = status;
                    DebugLogger.info("clear state");
                    ((LordanixDFUService) this.service).state = 0;
                    bluetoothGatt.close();
                    int currentState = ((LordanixDFUService) this.service).connectionState.state;
                    // connectionState 2 makes the disconnect an expected remote reboot, so no
                    // error is set.
                    if (currentState == 2) {
                        DebugLogger.info("disconnect remote reboot");
                    } else if ((currentState == 9 || currentState == 10) && (status == 133 || status == 62)) {
                        DebugLogger.warn("retry due to reboot connect 133");
                        ((LordanixDFUService) this.service).connectionState.state = 10;
                    } else {
                        ((LordanixDFUService) this.service).error = 70;
                    }
                }
                // On a connect event only the failed-discovery path reaches this notify, since the
                // others return earlier. Disconnects and all other states always reach it.
                LordanixDFUService lordanixDFUService = (LordanixDFUService) this.service;
                synchronized (lordanixDFUService.lock) {
                    ((LordanixDFUService) this.service).lock.notifyAll();
                }
                return;
        }
    }

    /**
     * Descriptor reads are handled only on the DFU base path, by forwarding to its handler; the
     * other services just call the base implementation.
     */
    @Override // android.bluetooth.BluetoothGattCallback
    public void onDescriptorRead(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
        switch (this.type) {
            case 1:
                DfuHandler dfuHandler = ((DfuBaseService) this.service).mDfuServiceImpl;
                if (dfuHandler != null) {
                    dfuHandler.getGattCallback().onDescriptorRead(bluetoothGatt, bluetoothGattDescriptor, status);
                    return;
                }
                return;
            default:
                super.onDescriptorRead(bluetoothGatt, bluetoothGattDescriptor, status);
                return;
        }
    }

    /**
     * Descriptor writes set descriptorWritten and wake the waiter on the serial and LordanixDFU
     * paths whatever the status. The DFU base path forwards the event to its handler instead.
     */
    @Override // android.bluetooth.BluetoothGattCallback
    public final void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
        switch (this.type) {
            case 0:
                // The status is ignored here, so a failed descriptor write still sets
                // descriptorWritten.
                Log.i("lordanix-serial", "onDescriptorWrite");
                ((serialTransService) this.service).descriptorWritten = true;
                synchronized (((serialTransService) this.service).lock) {
                    ((serialTransService) this.service).lock.notifyAll();
                }
                return;
            case 1:
                DfuHandler dfuHandler = ((DfuBaseService) this.service).mDfuServiceImpl;
                if (dfuHandler != null) {
                    dfuHandler.getGattCallback().onDescriptorWrite(bluetoothGatt, bluetoothGattDescriptor, status);
                    return;
                }
                return;
            default:
                super.onDescriptorWrite(bluetoothGatt, bluetoothGattDescriptor, status);
                DebugLogger.info("onDescriptorWrite");
                ((LordanixDFUService) this.service).descriptorWritten = true;
                LordanixDFUService lordanixDFUService = (LordanixDFUService) this.service;
                synchronized (lordanixDFUService.lock) {
                    ((LordanixDFUService) this.service).lock.notifyAll();
                }
                return;
        }
    }

    /**
     * Applies the negotiated MTU. The serial path records mtu and packetSize, adjusts the
     * watchface packet length and then starts discovery once. The DFU base path forwards the
     * event, and the LordanixDFU path only sets packetSize.
     */
    @Override // android.bluetooth.BluetoothGattCallback
    public final void onMtuChanged(BluetoothGatt bluetoothGatt, int mtu, int status) {
        switch (this.type) {
            case 0:
                Log.d("lordanix-serial", "status " + status + ", mtu " + mtu);
                ((serialTransService) this.service).mtu = mtu;
                String model = Build.MODEL;
                // Device models are compared by their first three characters; for example, a model
                // string of V2345 becomes V23.
                if (model.length() > 3) {
                    model = model.substring(0, 3);
                }
                serialTransService serialService = (serialTransService) this.service;
                // some device models are known to misbehave with a large MTU
                if (serialService.smallMtuModels.contains(model)) {
                    Log.w("lordanix-serial", "mtu issue " + model);
                    // For listed models, the MTU is forced to 23 and packets to 20 bytes, whatever
                    // was negotiated.
                    serialService.mtu = 23;
                    ((serialTransService) this.service).packetSize = 20;
                } else if (mtu > 247) {
                    serialService.packetSize = 244;
                } else {
                    serialService.packetSize = mtu - 3;
                }
                SerialTransportListener stateMachine = ((serialTransService) this.service).listener;
                // Mode 3 only logs a message. Every other mode adjusts packetLength on the
                // watchface service held by the listener's callback.
                switch (stateMachine.mode) {
                    case 3:
                        if (mtu == 23) {
                            Log.d("wf-service", "onSerialMTUChangeResult use short packet");
                        }
                        break;
                    default:
                        LordanixWatchfaceService watchfaceService = (LordanixWatchfaceService) ((ServiceHolder) stateMachine.callback).service;
                        // This test uses the reported mtu, not the value forced above. A listed
                        // model whose link negotiated a larger MTU therefore keeps its
                        // packetLength unless the V23 check below matches.
                        if (mtu == 23) {
                            Log.d("watchfaceService", "onSerialMTUChangeResult use short packet");
                            watchfaceService.packetLength = 1024;
                        }
                        // The short-packet list is cleared and refilled with V23 on every MTU
                        // change, so entries added to it elsewhere do not survive this call.
                        watchfaceService.shortPacketModels.clear();
                        watchfaceService.shortPacketModels.add("V23");
                        String deviceModel = Build.MODEL;
                        String modelPrefix = deviceModel.length() > 3 ? deviceModel.substring(0, 3) : deviceModel;
                        if (watchfaceService.shortPacketModels.contains(modelPrefix)) {
                            Log.w("watchfaceService", "use short packet for issue list");
                            watchfaceService.packetLength = 1024;
                        }
                        Log.i("watchfaceService", "packet len final " + watchfaceService.packetLength);
                        break;
                }
                serialTransService discoveryService = (serialTransService) this.service;
                // discoveryStarted makes only the first MTU result start discovery; later MTU
                // changes do not restart it.
                if (!discoveryService.discoveryStarted) {
                    discoveryService.discoveryStarted = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && discoveryService.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        Log.e("lordanix-serial", "no Permission");
                        serialTransService deniedService = (serialTransService) this.service;
                        deniedService.status = 112;
                        synchronized (deniedService.lock) {
                            ((serialTransService) this.service).lock.notifyAll();
                        }
                    } else {
                        // Discovery starts even if the MTU request failed, because status is only
                        // logged. The 40-second timeout runnable runs unless onServicesDiscovered
                        // cancels it first.
                        bluetoothGatt.discoverServices();
                        serialTransService timeoutService = (serialTransService) this.service;
                        timeoutService.timeoutHandler.postDelayed(timeoutService.timeoutRunnable, 40000L);
                    }
                }
                return;
            case 1:
                DfuHandler dfuHandler = ((DfuBaseService) this.service).mDfuServiceImpl;
                if (dfuHandler != null) {
                    dfuHandler.getGattCallback().onMtuChanged(bluetoothGatt, mtu, status);
                    return;
                }
                return;
            default:
                DebugLogger.info("onMtuChanged " + mtu + ", status " + status);
                // LordanixDFU packetSize is the MTU minus 3, capped at 244 and floored at 20. For
                // example, 23 gives 20, 100 gives 97, 300 gives 244, and any reported value below
                // 23 also gives 20.
                if (mtu > 247) {
                    ((LordanixDFUService) this.service).packetSize = 244;
                    return;
                } else if (mtu >= 23) {
                    ((LordanixDFUService) this.service).packetSize = mtu - 3;
                    return;
                } else {
                    ((LordanixDFUService) this.service).packetSize = 20;
                    return;
                }
        }
    }

    /**
     * Finishes discovery: it cancels the pending timeout, searches all services for the serial
     * UUID, stores the characteristic and marks the link ready, or records why it could not. The
     * DFU base path only sets mConnectionState or mError.
     */
    @Override // android.bluetooth.BluetoothGattCallback
    public final void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        int foundTarget = 0;
        switch (this.type) {
            case 0:
                ((serialTransService) this.service).timeoutHandler.removeCallbacks(((serialTransService) this.service).timeoutRunnable);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.d("lordanix-serial", "onServicesDiscovered");
                    boolean found = false;
                    // The serial search does not stop at a match, so if the UUID appears more than
                    // once, the last characteristic found is kept.
                    for (int serviceIndex = 0; serviceIndex < bluetoothGatt.getServices().size(); serviceIndex++) {
                        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGatt.getServices().get(serviceIndex).getCharacteristics()) {
                            Log.e("lordanix-serial", "find uuid: " + bluetoothGattCharacteristic.getUuid().toString() + ", expect: 00000000-0000-0200-6473-5f696c666973");
                            if (bluetoothGattCharacteristic.getUuid().toString().equals(SERIAL_UUID)) {
                                Log.i("lordanix-serial", "find serial trans UUID");
                                ((serialTransService) this.service).characteristic = bluetoothGattCharacteristic;
                                ((serialTransService) this.service).linkState = 3;
                                found = true;
                            }
                        }
                    }
                    foundTarget = found ? 1 : 0;
                } else {
                    // A failing status records 106 and the GATT code and broadcasts message 109
                    // with that code through LocalBroadcastManager. Because foundTarget stays 0,
                    // the block below then also broadcasts 110 and sets linkState 4.
                    Log.w("lordanix-serial", "onServicesDiscovered received: " + status);
                    ((serialTransService) this.service).status = 106;
                    ((serialTransService) this.service).gattStatus = status;
                    Intent intent = new Intent("Lordanix.serialTrans.broadcast.BROADCAST_SERIAL_TRANS");
                    intent.putExtra("Lordanix.serialTrans.broadcast.EXTRA_SERIAL_TRANS_MSG", 109);
                    intent.putExtra("Lordanix.serialTrans.broadcast.EXTRA_SERIAL_TRANS_STATUS", status);
                    LocalBroadcastManager.getInstance(this.service).sendBroadcast(intent);
                }
                // Listeners get message 110 and linkState 4 whenever no characteristic was stored,
                // whether discovery succeeded or failed.
                if (foundTarget == 0) {
                    Log.e("lordanix-serial", "fail to find target uuid");
                    Intent intent = new Intent("Lordanix.serialTrans.broadcast.BROADCAST_SERIAL_TRANS");
                    intent.putExtra("Lordanix.serialTrans.broadcast.EXTRA_SERIAL_TRANS_MSG", 110);
                    LocalBroadcastManager.getInstance(this.service).sendBroadcast(intent);
                    ((serialTransService) this.service).linkState = 4;
                }
                synchronized (((serialTransService) this.service).lock) {
                    ((serialTransService) this.service).lock.notifyAll();
                }
                break;
            case 1:
                // mConnectionState -3 marks discovery as done. A failure keeps the raw status in
                // the low bits of mError, for example 133 | 16384 = 16517.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    ((DfuBaseService) this.service).mConnectionState = -3;
                } else {
                    DfuBaseService.loge("Service discovery error: " + status);
                    ((DfuBaseService) this.service).mError = status | 16384;
                }
                DfuBaseService dfuService = (DfuBaseService) this.service;
                synchronized (dfuService.mLock) {
                    ((DfuBaseService) this.service).mLock.notifyAll();
                }
                return;
            default:
                super.onServicesDiscovered(bluetoothGatt, status);
                LordanixDFUService lordanixDFUService = (LordanixDFUService) this.service;
                // The timeout posted when discovery started is cancelled before the result is
                // examined.
                lordanixDFUService.timeoutHandler.removeCallbacks(lordanixDFUService.timeoutRunnable);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    DebugLogger.info("onServicesDiscovered");
                    boolean found = false;
                    for (int serviceIndex = 0; serviceIndex < bluetoothGatt.getServices().size(); serviceIndex++) {
                        Iterator<BluetoothGattCharacteristic> iterator = bluetoothGatt.getServices().get(serviceIndex).getCharacteristics().iterator();
                        while (true) {
                            if (!iterator.hasNext()) {
                                break;
                            }
                            BluetoothGattCharacteristic next = iterator.next();
                            DebugLogger.warn("find uuid: " + next.getUuid().toString() + ", expect: 00000000-0000-0200-6473-5f696c666973");
                            if (next.getUuid().toString().equals(SERIAL_UUID)) {
                                DebugLogger.info("find serial trans UUID");
                                ((LordanixDFUService) this.service).characteristic = next;
                                ((LordanixDFUService) this.service).state = 3;
                                found = true;
                                // This break leaves only the characteristic loop of the current
                                // service. Later services are still searched, and a match there
                                // replaces the stored characteristic.
                                break;
                            }
                        }
                    }
                    foundTarget = found ? 1 : 0;
                } else {
                    // A failing status sets error 101 and state 4. Because foundTarget is 0, the
                    // block below runs too, so error ends as 102 and recordAnswer is called with
                    // 101 and then 102.
                    DebugLogger.warn("onServicesDiscovered received: " + status);
                    ((LordanixDFUService) this.service).error = 101;
                    lordanixDFUService.gattStatus = status;
                    lordanixDFUService.state = 4;
                    lordanixDFUService.recordAnswer(101, status);
                }
                if (foundTarget == 0) {
                    DebugLogger.warn("fail to find target uuid");
                    ((LordanixDFUService) this.service).log(20, "fail to find target uuid");
                    ((LordanixDFUService) this.service).error = 102;
                    ((LordanixDFUService) this.service).state = 4;
                    ((LordanixDFUService) this.service).recordAnswer(102, status);
                }
                // Every outcome, found or not, ends by waking the thread that is waiting for
                // discovery.
                synchronized (lordanixDFUService.lock) {
                    ((LordanixDFUService) this.service).lock.notifyAll();
                }
                return;
        }
    }
}
