/*
 * Sends one fixed watch command or query per kind and takes no arguments from the Flutter call.
 * Most query branches first store a handler on the session's WatchCommandDispatcher and then send
 * the request, so the handler is already in place when the reply is dispatched. Each such handler
 * is a CallbackRegisterTask, ResultReporter or SessionAction bound to this session. Commands
 * without a reply handler either go through CommandSender.sendCommand with their method name or
 * call cancelTimeout after sending. Kinds 19, 23 and 24 do not hand packets to the TransferHelper:
 * 19 reads RSSI from the shared GATT, 23 aborts the current background upload and 24 queues
 * packets through PacketQueue.
 */
package app.device.command;

import android.bluetooth.BluetoothGatt;

import app.ble.GattConnection;
import util.DebugLogger;
import app.device.protocol.WatchCommandDispatcher;
import app.device.protocol.PacketQueue;
import app.transfer.TransferHelper;
import app.transfer.BackgroundTasks;
import background.BackgroundTransInitiator;
import app.worker.CommandSender;

/**
 * Satu kelas untuk semua perintah GATT kecil; body-nya dicabang oleh kind.
 */
public final class DeviceAction implements CommandTask {
    /**
     * Values 0 to 28 pick a specific branch, and any other value sends the default packet.
     */
    public final int kind;
    public final WatchSession session;

    public DeviceAction(WatchSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final void run() {
        // owner is the WatchSession, and the local named session in each branch is its
        // TransferHelper.
        WatchSession owner = this.session;
        switch (this.kind) {
            // The listener is set before the request is sent, so it is ready when the reply is
            // dispatched. Assigning it replaces any listener left by an earlier call.
            case 0: {
                TransferHelper session = owner.session;
                ((WatchCommandDispatcher) session.quaternary).doNotDisturbListener = new CallbackRegisterTask(owner);
                session.sendRaw(DebugLogger.buildPacket(-127, null));
                break;
            }
            // Clears the dispatcher's sleepCorrectionEnabled flag before sending two requests, the
            // second with an empty payload rather than none.
            case 1: {
                TransferHelper session = owner.session;
                ((WatchCommandDispatcher) session.quaternary).sleepCorrectionEnabled = false;
                session.sendRaw(DebugLogger.buildPacket(50, null));
                session.sendRaw(DebugLogger.buildPacket(-74, new byte[]{}));
                break;
            }
            case 2: {
                TransferHelper session = owner.session;
                ((WatchCommandDispatcher) session.quaternary).vibrationListener = new CallbackRegisterTask(owner);
                session.sendRaw(DebugLogger.buildPacket(-72, new byte[]{1}));
                break;
            }
            case 3: {
                TransferHelper session = owner.session;
                ((WatchCommandDispatcher) session.quaternary).tapToWakeListener = new CallbackRegisterTask(owner);
                session.sendRaw(DebugLogger.buildPacket(-84, null));
                break;
            }
            case 4: {
                TransferHelper session = owner.session;
                session.sendRaw(DebugLogger.buildPacket(-92, null));
                break;
            }
            case 5: {
                TransferHelper session = owner.session;
                ((WatchCommandDispatcher) session.quaternary).goalStepListener = new CallbackRegisterTask(owner);
                session.sendRaw(DebugLogger.buildPacket(38, null));
                break;
            }
            case 6: {
                TransferHelper session = owner.session;
                ((WatchCommandDispatcher) session.quaternary).dailyGoalsListener = new CallbackRegisterTask(owner);
                session.sendRaw(DebugLogger.buildPacket(-71, new byte[]{}));
                break;
            }
            // Kinds 7 and 8 share alarmListener, with reporter codes 22 and 23, so if both run
            // before their replies arrive, the later reporter replaces the earlier one.
            case 7: {
                TransferHelper session = owner.session;
                ResultReporter callback = new ResultReporter(owner, 22);
                WatchCommandDispatcher dispatcher = (WatchCommandDispatcher) session.quaternary;
                dispatcher.alarmListener = callback;
                session.sendRaw(DebugLogger.buildPacket(33, null));
                break;
            }
            case 8: {
                TransferHelper session = owner.session;
                ResultReporter callback = new ResultReporter(owner, 23);
                WatchCommandDispatcher dispatcher = (WatchCommandDispatcher) session.quaternary;
                dispatcher.alarmListener = callback;
                session.sendRaw(DebugLogger.buildPacket(-71, new byte[]{}));
                break;
            }
            // No handler is set here; sendCommand receives the method name instead.
            case 9: {
                TransferHelper session = owner.session;
                CommandSender.sendCommand(-71, new byte[]{}, session, owner, "deleteAllNewAlarm");
                break;
            }
            case 10: {
                TransferHelper session = owner.session;
                ((WatchCommandDispatcher) session.quaternary).otherMessageListener = new CallbackRegisterTask(owner);
                session.sendRaw(DebugLogger.buildPacket(44, null));
                break;
            }
            case 11: {
                TransferHelper session = owner.session;
                ((WatchCommandDispatcher) session.quaternary).messageListListener = new CallbackRegisterTask(owner);
                session.sendRaw(DebugLogger.buildPacket(-71, new byte[]{}));
                break;
            }
            case 12: {
                TransferHelper session = owner.session;
                session.sendRaw(DebugLogger.buildPacket(109, new byte[]{0}));
                break;
            }
            case 13: {
                TransferHelper session = owner.session;
                session.sendRaw(DebugLogger.buildPacket(-116, null));
                break;
            }
            // Kinds 14 and 15 use the same opcode 98 and differ only in the payload byte: 1 to
            // start and -1, the byte 0xFF, to stop.
            case 14: {
                TransferHelper session = owner.session;
                CommandSender.sendCommand(98, new byte[]{1}, session, owner, "startFindPhone");
                break;
            }
            case 15: {
                TransferHelper session = owner.session;
                CommandSender.sendCommand(98, new byte[]{-1}, session, owner, "stopFindPhone");
                break;
            }
            case 16: {
                TransferHelper session = owner.session;
                CommandSender.sendCommand(31, new byte[]{0}, session, owner, "disableTimingMeasureHeartRate");
                break;
            }
            case 17: {
                TransferHelper session = owner.session;
                ((WatchCommandDispatcher) session.quaternary).heartRateQueryListener = new CallbackRegisterTask(owner);
                session.sendRaw(DebugLogger.buildPacket(47, null));
                break;
            }
            case 18: {
                TransferHelper session = owner.session;
                session.sendRaw(DebugLogger.buildPacket(-85, new byte[]{0}));
                break;
            }
            // Uses the process-wide GATT, so nothing is requested when no connection is set.
            // readRemoteRssi returns at once and its boolean is ignored; the RSSI value arrives
            // later through the GATT callback, not here.
            case 19: {
                BluetoothGatt gatt = GattConnection.instance.gatt;
                if (gatt != null) {
                    gatt.readRemoteRssi();
                }
                break;
            }
            case 20: {
                TransferHelper session = owner.session;
                CommandSender.sendCommand(81, new byte[]{0}, session, owner, "shutDown");
                break;
            }
            case 21: {
                TransferHelper session = owner.session;
                ((WatchCommandDispatcher) session.quaternary).displayWatchFaceListener = new CallbackRegisterTask(owner);
                session.sendRaw(DebugLogger.buildPacket(41, null));
                break;
            }
            case 22: {
                TransferHelper session = owner.session;
                ((WatchCommandDispatcher) session.quaternary).watchFaceLayoutListener = new CallbackRegisterTask(owner);
                session.sendRaw(DebugLogger.buildPacket(57, null));
                break;
            }
            // The timeout is cancelled whether or not an upload was running.
            case 23: {
                BackgroundTransInitiator upload = BackgroundTasks.instance.current;
                if (upload != null) {
                    upload.abort();
                }
                owner.cancelTimeout("abortWatchFaceBackground");
                break;
            }
            // Sets sizeListener to a SessionAction with code 29, then queues three packets in
            // order through PacketQueue.send with the same 0 and false arguments, instead of using
            // the TransferHelper.
            case 24: {
                TransferHelper session = owner.session;
                SessionAction handler = new SessionAction(owner, 29);
                WatchCommandDispatcher dispatcher = (WatchCommandDispatcher) session.quaternary;
                dispatcher.sizeListener = handler;
                byte[] packet = DebugLogger.buildPacket(90, new byte[]{8});
                PacketQueue.send(0, false, packet);
                PacketQueue.send(0, false, DebugLogger.buildPacket(-73, new byte[]{6}));
                PacketQueue.send(0, false, DebugLogger.buildPacket(-73, new byte[]{}));
                break;
            }
            // Sets the watch-face reporter first, then sends five packets in order: one with no
            // payload, then four sharing opcode -76 with the sub-bytes 0, 18, 16 and 32.
            case 25: {
                TransferHelper session = owner.session;
                ResultReporter callback = new ResultReporter(owner, 24);
                WatchCommandDispatcher dispatcher = (WatchCommandDispatcher) session.quaternary;
                dispatcher.watchFaceListener = callback;
                session.sendRaw(DebugLogger.buildPacket(-124, null));
                session.sendRaw(DebugLogger.buildPacket(-76, new byte[]{0}));
                session.sendRaw(DebugLogger.buildPacket(-76, new byte[]{18}));
                session.sendRaw(DebugLogger.buildPacket(-76, new byte[]{16}));
                session.sendRaw(DebugLogger.buildPacket(-76, new byte[]{32}));
                break;
            }
            case 26: {
                TransferHelper session = owner.session;
                ((WatchCommandDispatcher) session.quaternary).watchFaceListListener = new CallbackRegisterTask(owner);
                session.sendRaw(DebugLogger.buildPacket(-90, new byte[]{1}));
                break;
            }
            // cancelTimeout runs right after the send with this command's name, since no handler
            // is registered for a reply.
            case 27: {
                TransferHelper session = owner.session;
                session.sendRaw(DebugLogger.buildPacket(97, null));
                owner.cancelTimeout("findDevice");
                break;
            }
            // Sends two packets in order, the second with an empty payload.
            case 28: {
                TransferHelper session = owner.session;
                session.sendRaw(DebugLogger.buildPacket(-73, new byte[]{10, 11}));
                session.sendRaw(DebugLogger.buildPacket(-76, new byte[]{}));
                break;
            }
            // Reached by any kind outside 0 to 28.
            default: {
                TransferHelper session = owner.session;
                session.sendRaw(DebugLogger.buildPacket(-76, new byte[]{21}));
                break;
            }
        }
    }
}
