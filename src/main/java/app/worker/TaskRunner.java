/*
 * Runs one of many unrelated deferred actions, chosen by kind, with target as the object acted on
 * and arg as its input. Most branches are thin adapters: they complete task sources and futures,
 * forward relays, move task entries between queue sets, feed component providers, set up threads,
 * or answer a binder callback. The largest branch decodes a raw MCU frame, or a finished
 * multi-part frame taken from McuFrame's static fields. It checks the CRC, extracts module,
 * command, type and payload, then dispatches file-transfer and TCP proxy commands. State shared
 * across runs lives in statics such as McuFrame.frameFields, ProxyManager.clientHolder and
 * FileTransferRegistry.callback.
 */
package app.worker;

import watch.BroadcastHandler;
import app.transfer.TransferHelper;

import event.Subscriber;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import scan.ScanAnswer;
import androidx.profileinstaller.ProfileInstallerInitializer;

import watch.data.WatchFaceBackgroundInfo;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.messaging.FirebaseMessaging;

import app.device.command.ChatMute;

import com.google.android.gms.tasks.TaskCompletionSource;
import bluetooth.BluetoothController;
import frame.ByteUtils;
import frame.FrameStatusSwitch;
import frame.McuFrame;
import enums.EnumUnboxing;
import util.DebugLogger;
import format.LogFormatter;
import holder.ValueHolder;
import proxy.ProxyManager;
import tcp.TcpClient;
import handler.OwnerHandler;
import dispatch.DispatchListener;
import app.ble.GattConnection;
import transfer.FileTransferRegistry;
import callback.CompletionCallback;
import app.view.RequestState;
import relay.Relay;
import job.TaskEntry;
import job.TaskOwner;
import job.TaskQueue;
import job.TaskSpec;
import registry.SubscriberRegistry;
import health.PermissionTokenCallbackProxy;
import health.SdkServiceStub;
import com.google.firebase.components.OptionalProvider;
import com.google.firebase.components.LazySet;
import com.google.firebase.inject.Provider;
import com.google.firebase.inject.Deferred.DeferredHandler;
import com.google.firebase.concurrent.DelegatingScheduledFuture;
import com.google.firebase.concurrent.CustomThreadFactory;
import androidx.concurrent.futures.AbstractResolvableFuture;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Kind is fixed at construction, so a given instance always runs the same branch each time it is
 * executed.
 */
public final class TaskRunner implements Runnable {
    /**
     * The expected types of target and arg depend entirely on kind, because every branch casts
     * them directly; a mismatched pair fails with ClassCastException when run() is called.
     */
    public final int kind;
    public final Object target;
    public final Object arg;
    public TaskRunner(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        // Any kind not listed below falls into the default branch, which expects a Callable target
        // and a CompletionCallback arg.
        switch (kind){
            case 0:
                {
                    ((ProfileInstallerInitializer) this.target).getClass();
                    // From API 28 Handler.createAsync posts messages that are not held back by
                    // synchronization barriers; older versions fall back to an ordinary handler on
                    // the main looper.
                    Handler handler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Handler.createAsync(Looper.getMainLooper())
                            : new Handler(Looper.getMainLooper());
                    // Math.max(1000, 1) is always 1000, so the jitter ranges from 0 to 999 ms; for
                    // example, nextInt returning 250 gives a delay of 5250 ms.
                    int jitter = new Random().nextInt(Math.max(1000, 1));
                    // The kind-0 ProfileInstallRunner moves the actual write onto a background
                    // pool, so the main looper only does the scheduling.
                    handler.postDelayed(new ProfileInstallRunner((Context) this.arg, 0), jitter + 5000);
                    return;
                }
            case 1:
                ((BroadcastHandler) this.target).handle((Intent) this.arg);
                return;
            case 2:
                {
                    final TaskCompletionSource source = (TaskCompletionSource) this.arg;
                    final FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
                    try {
                        // blockingGetToken is a blocking call, so this branch holds whatever
                        // thread runs it until the token or an exception is available.
                        source.setResult(firebaseMessaging.blockingGetToken());
                    } catch (Exception e) {
                        // The failure is set on the source's task, so anyone waiting on that task
                        // gets the exception instead of a result.
                        source.task.setException(e);
                    }
                    return;
                }
            case 3:
                {
                    final TaskCompletionSource source = (TaskCompletionSource) this.arg;
                    final Callable callable = (Callable) this.target;
                    try {
                        // Same pattern as kind 2, but for an arbitrary Callable; its return value,
                        // including null, becomes the task result.
                        source.setResult(callable.call());
                    } catch (Exception e) {
                        source.task.setException(e);
                    }
                    return;
                }
            case 4:
                {
                    // getClass on the controller only acts as a null check, because the frame
                    // itself comes entirely from the raw bytes in arg.
                    BluetoothController controller = (BluetoothController) this.target;
                    controller.getClass();
                    McuFrame mcuFrame = new McuFrame((byte[]) this.arg);
                    String status = "currentFrameStatus: ";
                    // The frame status is turned into a label only for the debug log; it has no
                    // effect on parsing.
                    switch (mcuFrame.frameStatus){
                        case 1:
                            status += "NO_FRAME";
                            break;
                        case 2:
                            status += "FRAME_START";
                            break;
                        case 3:
                            status += "FRAME_EXECUTE";
                            break;
                        case 4:
                            status += "FRAME_END";
                            break;
                        default:
                            status += "null";
                            break;
                    }
                    DebugLogger.debug(status);

                    // A frame is only handled when it is valid and, if it carries a CRC16, the CRC matches
                    boolean crcValid;
                    if (!mcuFrame.valid) {
                        crcValid = false;
                    } else if (mcuFrame.hasCrc) {
                        // The received CRC is the last two raw bytes, while the calculated one
                        // covers only body(). Arrays.equals needs the same length and byte order,
                        // so crc16 must return exactly two bytes in that order for any frame to
                        // pass.
                        byte[] calculated = ByteUtils.crc16(mcuFrame.body());
                        byte[] received;
                        if (mcuFrame.hasCrc) {
                            received = new byte[2];
                            byte[] raw = mcuFrame.raw;
                            System.arraycopy(raw, raw.length - 2, received, 0, 2);
                        } else {
                            received = new byte[0];
                        }
                        crcValid = Arrays.equals(calculated, received);
                    } else {
                        crcValid = true;
                    }
                    if (!crcValid) {
                        return;
                    }

                    // These defaults survive when a branch below skips extraction; for example, a
                    // finished multi-part frame without a VALUE_LIST is dispatched with a null
                    // payload.
                    byte moduleId = 0;
                    byte cmdId = 0;
                    byte type = 0;
                    byte[] payload = null;

                    // Single frames are parsed here from their own bytes, while multi-part frames
                    // are taken from the fields gathered in McuFrame's statics.
                    if (!mcuFrame.multiFrame) {
                        // The header takes 2 bytes, or 3 with extendedHeader, and at least 2 more
                        // bytes must follow it. For example, a 3-byte body without the extended
                        // header needs 4 bytes, so it is dropped.
                        if (mcuFrame.body().length < ((!mcuFrame.extendedHeader) ? 2 : 3) + 2) {
                            return;
                        }
                        moduleId = mcuFrame.moduleId();
                        cmdId = mcuFrame.commandId();
                        if (mcuFrame.multiFrame) {
                            switch (FrameStatusSwitch.table[EnumUnboxing.ordinal(mcuFrame.frameStatus)]){
                                case 1:
                                    if (mcuFrame.extendedHeader) {
                                        type = (byte) (mcuFrame.body()[4] & 0xff);
                                    }else {
                                        type = (byte) (mcuFrame.body()[3] & 0xff);
                                    }
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    break;
                                default:
                                    if (mcuFrame.extendedHeader) {
                                        type = (byte) (mcuFrame.body()[3] & 0xff);
                                    }else {
                                        type = (byte) (mcuFrame.body()[2] & 0xff);
                                    }
                                    break;
                            }
                        }else {
                            // The type byte sits right after the header: index 2, or index 3 with
                            // the extended header.
                            if (mcuFrame.extendedHeader) {
                                type = (byte) (mcuFrame.body()[3] & 0xff);
                            }else {
                                type = (byte) (mcuFrame.body()[2] & 0xff);
                            }
                        }
                        byte[] body = mcuFrame.body();
                        // tlv starts at the type byte, so tlv[0] is a type and tlv[1] the length
                        // descriptor for the first value.
                        byte[] tlv = new byte[body.length - ((!mcuFrame.extendedHeader) ? 2 : 3)];
                        System.arraycopy(body, (!mcuFrame.extendedHeader) ? 2 : 3,tlv,0,tlv.length);

                        // Splits the remaining bytes into TLV values; the first value is the payload
                        while (true) {
                            // Every round needs a type byte and a length byte. Running short
                            // returns from run(), which skips both the dispatch and the
                            // frameFields reset at the end.
                            if (tlv.length < 2) {
                                return;
                            }
                            // The first character of the length byte's binary form is taken as a
                            // flag, and the remaining characters are parsed in base 2 as
                            // lengthField.
                            String lengthBits = ByteUtils.toBinaryString(tlv[1]).substring(1);
                            String lengthFlag = ByteUtils.toBinaryString(tlv[1]).startsWith("1") ? "1": "0";
                            int lengthField = Integer.parseInt(lengthBits,2);
                            int offset;
                            byte[] value;
                            // In both forms lengthField bytes must follow the two header bytes:
                            // flag 1 reads them as the value, and flag 0 reads them as the length
                            // itself.
                            if (tlv.length - 2 < lengthField) {
                                return;
                            }
                            // With flag 1, lengthField is the value length, and the value begins
                            // right after the two header bytes.
                            if (lengthFlag.equals("1")) {
                                value = new byte[lengthField];
                                System.arraycopy(tlv,2,value,0,value.length);
                                offset = 2;
                            }else {
                                // With flag 0, lengthField counts the length bytes that follow,
                                // and toShort decodes them. A count of 0 or 1 is padded into a
                                // 2-byte buffer so that toShort always receives at least two
                                // bytes.
                                byte[] lengthBytes = lengthField <= 1 ? new byte[2]: new byte[lengthField];
                                System.arraycopy(tlv,2,lengthBytes,0,lengthField);
                                short valueLength = ByteUtils.toShort(lengthBytes);
                                offset = 2 + lengthField;
                                // A negative decoded length, or a value running past the end of
                                // tlv, drops the whole frame.
                                if (valueLength < 0 || tlv.length - offset < valueLength) {
                                    return;
                                }
                                value = new byte[valueLength];
                                System.arraycopy(tlv,offset,value,0,value.length);
                            }
                            mcuFrame.values.add(value);
                            // When bytes remain, the loop repeats on the remainder, which starts
                            // at the next type byte. For example, a 10-byte tlv with offset 2 and
                            // a 3-byte value leaves a 5-byte rest. Only the first value becomes
                            // the payload; later ones are kept just in mcuFrame.values.
                            if (tlv.length != (offset + value.length)) {
                                byte[] rest = new byte[(tlv.length - value.length) - offset];
                                System.arraycopy(tlv, offset + value.length, rest, 0, rest.length);
                                tlv = rest;
                            }else {
                                payload = mcuFrame.values.get(0);
                                break;
                            }
                        }
                    }else {
                        // Only the end status is dispatched. Other statuses return before the
                        // reset at the bottom, so frameFields and pendingFrames keep their
                        // contents for later frames.
                        if (mcuFrame.frameStatus == 4) {
                            // The gathered fields are stored as hex strings, parsed in base 16 and
                            // narrowed to a byte; for example, "0d" becomes 13.
                            moduleId = (byte) Integer.parseInt((String) McuFrame.frameFields.get("MODULE_ID"),16);
                            cmdId = (byte) Integer.parseInt((String) McuFrame.frameFields.get("CMD_ID"),16);
                            type = (byte) Integer.parseInt((String) McuFrame.frameFields.get("TYPE"),16);
                            List valueList = (List) McuFrame.frameFields.get("VALUE_LIST");
                            // Parts are concatenated in list order; for example, parts of 3 and 2
                            // bytes give a 5-byte payload. An empty list gives an empty array, and
                            // a missing list leaves payload null.
                            if (valueList != null) {
                                if (!valueList.isEmpty()) {
                                    int totalLen = 0;
                                    Iterator it = valueList.iterator();
                                    while (it.hasNext()) {
                                        totalLen += ((byte[]) it.next()).length;
                                    }
                                    byte[] merged = new byte[totalLen];
                                    int index = 0;
                                    Iterator it2 = valueList.iterator();
                                    while (it2.hasNext()) {
                                        for (byte part : (byte[]) it2.next()) {
                                            merged[index] = part;
                                            index++;
                                        }
                                    }
                                    payload = merged;
                                }else {
                                    payload = new byte[0];
                                }
                            }

                        }else {
                            return;
                        }
                    }
                    DebugLogger.debug("mid= " + moduleId + ", cid= " + cmdId + ", type= " + (type & 0xff));
                    DebugLogger.debug("Payload=" + DebugLogger.toHex(payload));

                    // The type's top bit is masked off before dispatch, so 0x81 becomes 1; the
                    // earlier log still shows the full byte.
                    byte realType = (byte) (type & 0x7f);
                    LogFormatter.logValue(realType & 0xff, new StringBuilder("real type="));

                    // Dispatch goes by module, then command, then realType. Any combination not
                    // matched here goes straight on to the reset below.
                    switch (moduleId){
                        case 6:
                            switch (cmdId){
                                case 3:
                                    if (realType == 1) {
                                        RequestState requestInfo = null;
                                        // A file request needs at least 16 bytes: bytes 0-3 give
                                        // the file size and bytes 8-11 the start index. Each is
                                        // read as unsigned 32-bit and then narrowed to int, so
                                        // values above Integer.MAX_VALUE turn negative.
                                        if (!DebugLogger.isEmpty(payload) && payload.length >= 16) {
                                            byte[] startIndexValue = new byte[4];
                                            System.arraycopy(payload,0,startIndexValue,0,4);
                                            int fileSize = (int) DebugLogger.readUInt32(startIndexValue);
                                            System.arraycopy(payload,8,startIndexValue,0,4);
                                            int startIndex = (int) DebugLogger.readUInt32(startIndexValue);
                                            requestInfo = new RequestState(5);
                                            requestInfo.end = fileSize;
                                            requestInfo.start = startIndex;
                                        }
                                        // getClass is a null check: with no registered callback
                                        // this throws NullPointerException before any listener is
                                        // notified.
                                        CompletionCallback fileTransCallback = FileTransferRegistry.callback;
                                        fileTransCallback.getClass();
                                        DebugLogger.debug("SPPFileTransManager: sendRequestInfo = " + requestInfo);
                                        if (requestInfo == null) {
                                            DebugLogger.debug("SPPFileTransManager: FileRequestInfo is null!");
                                            fileTransCallback.notifyListener();
                                        }else {
                                            fileTransCallback.notifyListener();
                                        }
                                    }
                                    break;
                                case 5:
                                    if (realType == 1) {
                                        int portStatus;
                                        // The port status comes from bytes 4-7 of a payload of at
                                        // least 8 bytes; a shorter or empty payload yields -1.
                                        if (!DebugLogger.isEmpty(payload) && payload.length >= 8) {
                                            byte[] statusBytes = new byte[4];
                                            System.arraycopy(payload,4,statusBytes,0,4);
                                            portStatus = (int) DebugLogger.readUInt32(statusBytes);
                                        }else {
                                            portStatus = -1;
                                        }
                                        CompletionCallback fileTransCallback = FileTransferRegistry.callback;
                                        fileTransCallback.notifyListener();
                                        // For any status other than 11 and 12, including -1, the
                                        // listener is notified a second time.
                                        if (portStatus != 11 && portStatus != 12) {
                                            fileTransCallback.notifyListener();
                                        }
                                    }
                                    break;
                                case 6:
                                    if (realType == 2) {
                                        FileTransferRegistry.callback.notifyListener();
                                    }
                                    break;
                            }
                            break;
                        case 13:
                            switch (cmdId){
                                case 1:
                                    if (realType == 7 && !DebugLogger.isEmpty(payload)) {
                                        byte firstByte = payload[0];
                                    }
                                    break;
                                case 3:
                                    DebugLogger.debug("mapChangeListener is null");
                                    break;
                                case 4:
                                    {
                                        // The proxy keeps one TcpClient in
                                        // ProxyManager.clientHolder across frames. realType 2
                                        // resolves a domain, 3 connects, 4 sends and 5 closes.
                                        ValueHolder clientHolder = ProxyManager.clientHolder;
                                        switch (realType){
                                            case 2:
                                                // GattConnection.instance and its gatt must already
                                                // be set here, otherwise this line throws
                                                // NullPointerException.
                                                GattConnection.instance.gatt.requestMtu(200);
                                                if (!DebugLogger.isEmpty(payload)) {
                                                    String domainName = new String(payload, StandardCharsets.UTF_8);
                                                    DebugLogger.debug("domain= ".concat(domainName));
                                                    if (TextUtils.isEmpty(domainName)) {
                                                        DebugLogger.debug("domain is empty");
                                                    } else {
                                                        try {
                                                            // getAllByName performs a DNS lookup on the current
                                                            // thread. An unknown host is only printed, and
                                                            // onHostResolved is not called.
                                                            InetAddress[] addresses = InetAddress.getAllByName(domainName);
                                                            DebugLogger.debug("addresses length= " + addresses.length);
                                                            String hostAddress = null;
                                                            // The first IPv4 address is used
                                                            for (InetAddress inetAddress : addresses) {
                                                                if (inetAddress instanceof Inet4Address) {
                                                                    hostAddress = inetAddress.getHostAddress();
                                                                    break;
                                                                }
                                                            }
                                                            // hostAddress stays null when the lookup returns
                                                            // only IPv6 addresses, and that null is still passed
                                                            // on.
                                                            ProxyManager.onHostResolved(hostAddress);
                                                        } catch (UnknownHostException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                                break;
                                            case 3:
                                                if (!DebugLogger.isEmpty(payload) && payload.length == 6) {
                                                    StringBuilder hostBuilder = new StringBuilder();
                                                    for (int index = 0; index < 4; index++) {
                                                        hostBuilder.append(payload[index] & 0xff);
                                                        if (index < 3) {
                                                            hostBuilder.append(".");
                                                        }
                                                    }
                                                    String host = hostBuilder.toString();
                                                    int port = (payload[5] & 0xff) << 8 | payload[4] & 0xff;
                                                    DebugLogger.debug("host= " + host + ", port= " + port);
                                                    // Only one client exists at a time, so a connect
                                                    // request is ignored while one is stored. The client
                                                    // is stored before its task is submitted, and it
                                                    // runs on its own single-thread executor, away from
                                                    // this thread.
                                                    if (clientHolder.value == null) {
                                                        TcpClient connection = new TcpClient();
                                                        connection.mSocket = null;
                                                        connection.mHandler = new OwnerHandler(connection, Looper.getMainLooper(), 1);
                                                        connection.host = host;
                                                        connection.port = port;
                                                        clientHolder.value = connection;
                                                        connection.mMessageListener = new DispatchListener(15);
                                                        Executors.newSingleThreadExecutor().submit(connection);
                                                    }
                                                }
                                                break;
                                            case 4:
                                                {
                                                    TcpClient connection = (TcpClient) clientHolder.value;
                                                    // The payload is written only while the client
                                                    // reports isAppConnect and has a socket; otherwise
                                                    // it is dropped without notice. An IOException is
                                                    // passed to onSendFailed.
                                                    if (connection != null && connection.isAppConnect && connection.mSocket != null) {
                                                        try {
                                                            connection.mServerMessage = null;
                                                            DebugLogger.debug("send bytes: " + DebugLogger.toHex(payload));
                                                            connection.mSocket.getOutputStream().write(payload);
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                            connection.onSendFailed();
                                                        }
                                                    }
                                                    break;
                                                }
                                            case 5:
                                                {
                                                    // Closing clears the listener first, then closes the
                                                    // socket while ignoring errors. It also empties the
                                                    // holder, so a later connect request can create a
                                                    // new client.
                                                    TcpClient connection = (TcpClient) clientHolder.value;
                                                    if (connection != null) {
                                                        connection.mMessageListener = null;
                                                        Socket socket = connection.mSocket;
                                                        if (socket != null) {
                                                            try {
                                                                socket.close();
                                                            } catch (Exception e) {
                                                                // failures while closing are ignored
                                                            }
                                                            connection.mSocket = null;
                                                        }
                                                        clientHolder.value = null;
                                                    }
                                                    break;
                                                }
                                        }
                                        break;
                                    }
                                case 8:
                                    DebugLogger.warn("connectKitListener is null!");
                                    break;
                            }
                            break;
                    }

                    // The shared multi-part state is reset after every frame that gets this far,
                    // single or multi-part, so the next assembly starts empty.
                    McuFrame.frameFields.clear();
                    McuFrame.pendingFrames.clear();
                    McuFrame.frameCount = 0;
                    return;
                }
            case 5:
                ((Relay) this.target).next.deliver(this.arg);
                return;
            case 6: {
                // getClass null-checks the entry. The spec's prepare step runs before the spec
                // becomes current, and onStart fires only after current is set.
                final TaskEntry entry = (TaskEntry) this.target;
                entry.getClass();
                TaskSpec spec = (TaskSpec) this.arg;
                spec.prepare.run();
                entry.current = spec;
                entry.onStart.run();
                return;
            }
            case 7:
                {
                    final TaskQueue queue = (TaskQueue) this.target;
                    final TaskEntry entry = (TaskEntry) this.arg;
                    // The queue lock covers the whole move from pending to active. The active set
                    // is copied before the add, so the loop re-dispatches the other active
                    // entries; an entry that was already active is dispatched twice.
                    synchronized (queue) {
                        HashSet previouslyActive = new HashSet(queue.active);
                        queue.pending.remove(entry);
                        queue.active.add(entry);
                        TaskSpec inner = entry.current;
                        ValueHolder ownerHolder;
                        // The byKey mapping is removed when the entry has no spec, the spec has no
                        // owner holder, or the owner is inactive. An active owner keeps its key
                        // mapping.
                        if (inner == null || (ownerHolder = inner.ownerHolder) == null || !((TaskOwner) ownerHolder.value).isActive()) {
                            TaskSpec spec = entry.current;
                            if ((spec != null ? spec.key() : null) != null) {
                                TaskSpec current = entry.current;
                                queue.byKey.remove(current != null ? current.key() : null);
                            }
                        }
                        queue.dispatch(entry);
                        Iterator it = previouslyActive.iterator();
                        while (it.hasNext()) {
                            queue.dispatch((TaskEntry) it.next());
                        }
                    }
                    return;
                }
            case 8:
                ((Relay) this.target).deliver((HashMap) this.arg);
                return;
            case 9:
                {
                    // Each scanned device is sent as a map labelled scan_device. While no event
                    // sink is attached, devices found are not sent anywhere.
                    app.device.command.WatchSession session = (app.device.command.WatchSession) ((ScanAnswer) this.target).session;
                    if (session.eventSink != null) {
                        HashMap event = new HashMap();
                        event.put("label", "scan_device");
                        event.put("device", this.arg);
                        session.eventSink.success(event);
                    }

                    return;
                }
            case 10:
                {
                    // target is the method name and arg its argument. Nothing is sent while no
                    // push channel is set, and no result callback is passed.
                    TransferHelper listener = ChatMute.pushChannel;
                    if (listener != null) {
                        listener.invokeMethod((String) this.target, this.arg, null);
                    }
                    return;
                }
            case 11:
                {
                    final SubscriberRegistry registry = (SubscriberRegistry) this.target;
                    final Subscriber subscriber = (Subscriber) this.arg;
                    // The removal holds the lock of the subscribers collection itself.
                    synchronized (registry.subscribers) {
                        registry.subscribers.remove(subscriber);
                    }
                    return;
                }
            case 12:
                ((WatchFaceBackgroundInfo) this.target).applyTypeface((Typeface) this.arg);
                return;
            case 13:
                {
                    PermissionTokenCallbackProxy callback = (PermissionTokenCallbackProxy) this.arg;
                    SdkServiceStub service = (SdkServiceStub) this.target;

                    try {
                        // The token is read from a private preferences file, and a missing token
                        // is sent as an empty string rather than null.
                        String token = service.context.getSharedPreferences("PermissionTokenManager.healthdata", Context.MODE_PRIVATE)
                                .getString("token", null);
                        if (token == null) {
                            token = "";
                        }
                        callback.getClass();
                        Parcel parcel = Parcel.obtain();
                        try {
                            // The callback is called as a raw one-way binder transaction: the
                            // interface token, then the string, with no reply parcel, so this does
                            // not wait for the remote side.
                            parcel.writeInterfaceToken("androidx.health.platform.client.impl.sdkservice.IGetPermissionTokenCallback");
                            parcel.writeString(token);
                            callback.remote.transact(IBinder.FIRST_CALL_TRANSACTION, parcel, null, IBinder.FLAG_ONEWAY);
                        } finally {
                            // The parcel is recycled even if transact throws, and a
                            // RemoteException is only logged.
                            parcel.recycle();
                        }
                    } catch (RemoteException e) {
                        Log.e("b", "HealthDataSdkService#getPermissionToken failed: " + e.getMessage());
                    }
                    return;
                }
            case 14:
                {
                    JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) this.target;
                    // Passing false tells JobScheduler that this job does not need to be
                    // rescheduled.
                    jobInfoSchedulerService.jobFinished((JobParameters) this.arg, false);
                    return;
                }
            case 15:
                {
                    OptionalProvider deferredProvider = (OptionalProvider) this.target;
                    Provider valueProvider = (Provider) this.arg;
                    // A provider can be set only once, and a second call throws before any state
                    // changes.
                    if (deferredProvider.delegate != OptionalProvider.EMPTY_PROVIDER) {
                        throw new IllegalStateException("provide() can be called only once.");
                    }
                    DeferredHandler deferredHandler;
                    // The handler is taken and cleared under the lock but called after it, so the
                    // handler runs without holding the provider's lock.
                    synchronized (deferredProvider) {
                        deferredHandler = deferredProvider.handler;
                        deferredProvider.handler = null;
                        deferredProvider.delegate = valueProvider;
                    }
                    deferredHandler.handle(valueProvider);
                    return;
                }
            case 16:
                {
                    LazySet lazySet = (LazySet) this.target;
                    Provider valueProvider = (Provider) this.arg;
                    // Until values exists, providers wait in pendingProviders. After that, each
                    // one is resolved at once with get() while the lock is held.
                    synchronized (lazySet) {
                        if (lazySet.values != null) {
                            lazySet.values.add(valueProvider.get());
                        }else {
                            lazySet.pendingProviders.add(valueProvider);
                        }
                    }
                    return;
                }
            case 17:
                {
                    CustomThreadFactory threadFactory = (CustomThreadFactory) this.target;
                    // Priority and StrictMode policy are applied to the running thread before the
                    // wrapped runnable starts; a null policy leaves the thread's current policy in
                    // place.
                    android.os.Process.setThreadPriority(threadFactory.priority);
                    StrictMode.ThreadPolicy threadPolicy = threadFactory.policy;
                    if (threadPolicy != null) {
                        StrictMode.setThreadPolicy(threadPolicy);
                    }
                    ((Runnable) this.arg).run();
                    return;
                }
            default:
                {
                    // The callable's result completes the future. A null result is stored as the
                    // NULL sentinel, so it can be told apart from a future that is still unset.
                    Callable callable = (Callable) this.target;
                    CompletionCallback completion = (CompletionCallback) this.arg;
                    try {
                        Object value = callable.call();
                        DelegatingScheduledFuture future = completion.future;
                        future.getClass();
                        if (value == null) {
                            value = AbstractResolvableFuture.NULL;
                        }
                        // The compare-and-set succeeds only while the future still holds null. If
                        // it was already completed or cancelled, the result is discarded and
                        // complete() is not called.
                        if (AbstractResolvableFuture.ATOMIC_HELPER.casValue(future, null, value)) {
                            AbstractResolvableFuture.complete(future);
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        // This catches exceptions from call() and the NullPointerException from a
                        // missing future, and both go to completion.fail.
                        completion.fail(e);
                        return;
                    }
                }
        }
    }
}
