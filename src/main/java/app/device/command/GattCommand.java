package app.device.command;

import android.bluetooth.BluetoothGatt;

import app.ble.GattConnection;
import app.debug.DebugLogger;
import app.device.protocol.WatchCommandDispatcher;
import app.device.protocol.PacketQueue;
import app.device.session.WatchSession;
import app.transfer.BackgroundTasks;
import app.watchface.WatchFaceUpload;
import app.worker.CommandSender;

/**
 * Satu kelas untuk semua perintah GATT kecil; body-nya dicabang oleh commandId.
 */
public final class GattCommand implements CommandTask {
    public final int commandId;
    public final WatchBridge service;

    public GattCommand(WatchBridge watchBridge, int i) {
        this.commandId = i;
        this.service = watchBridge;
    }

    @Override
    public final void run() {
        WatchBridge watchBridge = this.service;
        switch (this.commandId) {
            case 0: {
                WatchSession session = watchBridge.session;
                ((WatchCommandDispatcher) session.quaternary).doNotDisturbListener = new ServiceCallback(watchBridge);
                session.sendRaw(DebugLogger.buildPacket(-127, null));
                break;
            }
            case 1: {
                WatchSession session = watchBridge.session;
                ((WatchCommandDispatcher) session.quaternary).sleepCorrectionEnabled = false;
                session.sendRaw(DebugLogger.buildPacket(50, null));
                session.sendRaw(DebugLogger.buildPacket(-74, new byte[]{}));
                break;
            }
            case 2: {
                WatchSession session = watchBridge.session;
                ((WatchCommandDispatcher) session.quaternary).vibrationListener = new ServiceCallback(watchBridge);
                session.sendRaw(DebugLogger.buildPacket(-72, new byte[]{1}));
                break;
            }
            case 3: {
                WatchSession session = watchBridge.session;
                ((WatchCommandDispatcher) session.quaternary).tapToWakeListener = new ServiceCallback(watchBridge);
                session.sendRaw(DebugLogger.buildPacket(-84, null));
                break;
            }
            case 4: {
                WatchSession session = watchBridge.session;
                session.sendRaw(DebugLogger.buildPacket(-92, null));
                break;
            }
            case 5: {
                WatchSession session = watchBridge.session;
                ((WatchCommandDispatcher) session.quaternary).goalStepListener = new ServiceCallback(watchBridge);
                session.sendRaw(DebugLogger.buildPacket(38, null));
                break;
            }
            case 6: {
                WatchSession session = watchBridge.session;
                ((WatchCommandDispatcher) session.quaternary).dailyGoalsListener = new ServiceCallback(watchBridge);
                session.sendRaw(DebugLogger.buildPacket(-71, new byte[]{}));
                break;
            }
            case 7: {
                WatchSession session = watchBridge.session;
                DispatchCallback callback = new DispatchCallback(watchBridge, 22);
                WatchCommandDispatcher dispatcher = (WatchCommandDispatcher) session.quaternary;
                dispatcher.alarmListener = callback;
                session.sendRaw(DebugLogger.buildPacket(33, null));
                break;
            }
            case 8: {
                WatchSession session = watchBridge.session;
                DispatchCallback callback = new DispatchCallback(watchBridge, 23);
                WatchCommandDispatcher dispatcher = (WatchCommandDispatcher) session.quaternary;
                dispatcher.alarmListener = callback;
                session.sendRaw(DebugLogger.buildPacket(-71, new byte[]{}));
                break;
            }
            case 9: {
                WatchSession session = watchBridge.session;
                CommandSender.send(-71, new byte[]{}, session, watchBridge, "deleteAllNewAlarm");
                break;
            }
            case 10: {
                WatchSession session = watchBridge.session;
                ((WatchCommandDispatcher) session.quaternary).otherMessageListener = new ServiceCallback(watchBridge);
                session.sendRaw(DebugLogger.buildPacket(44, null));
                break;
            }
            case 11: {
                WatchSession session = watchBridge.session;
                ((WatchCommandDispatcher) session.quaternary).messageListListener = new ServiceCallback(watchBridge);
                session.sendRaw(DebugLogger.buildPacket(-71, new byte[]{}));
                break;
            }
            case 12: {
                WatchSession session = watchBridge.session;
                session.sendRaw(DebugLogger.buildPacket(109, new byte[]{(byte) 0}));
                break;
            }
            case 13: {
                WatchSession session = watchBridge.session;
                session.sendRaw(DebugLogger.buildPacket(-116, null));
                break;
            }
            case 14: {
                WatchSession session = watchBridge.session;
                CommandSender.send(98, new byte[]{1}, session, watchBridge, "startFindPhone");
                break;
            }
            case 15: {
                WatchSession session = watchBridge.session;
                CommandSender.send(98, new byte[]{-1}, session, watchBridge, "stopFindPhone");
                break;
            }
            case 16: {
                WatchSession session = watchBridge.session;
                CommandSender.send(31, new byte[]{0}, session, watchBridge, "disableTimingMeasureHeartRate");
                break;
            }
            case 17: {
                WatchSession session = watchBridge.session;
                ((WatchCommandDispatcher) session.quaternary).heartRateListener = new ServiceCallback(watchBridge);
                session.sendRaw(DebugLogger.buildPacket(47, null));
                break;
            }
            case 18: {
                WatchSession session = watchBridge.session;
                session.sendRaw(DebugLogger.buildPacket(-85, new byte[]{0}));
                break;
            }
            case 19: {
                BluetoothGatt gatt = (BluetoothGatt) GattConnection.instance.gatt;
                if (gatt != null) {
                    gatt.readRemoteRssi();
                }
                break;
            }
            case 20: {
                WatchSession session = watchBridge.session;
                CommandSender.send(81, new byte[]{0}, session, watchBridge, "shutDown");
                break;
            }
            case 21: {
                WatchSession session = watchBridge.session;
                ((WatchCommandDispatcher) session.quaternary).displayWatchFaceListener = new ServiceCallback(watchBridge);
                session.sendRaw(DebugLogger.buildPacket(41, null));
                break;
            }
            case 22: {
                WatchSession session = watchBridge.session;
                ((WatchCommandDispatcher) session.quaternary).watchFaceLayoutListener = new ServiceCallback(watchBridge);
                session.sendRaw(DebugLogger.buildPacket(57, null));
                break;
            }
            case 23: {
                WatchFaceUpload upload = (WatchFaceUpload) BackgroundTasks.instance.current;
                if (upload != null) {
                    upload.abort();
                }
                watchBridge.cancelTimeout("abortWatchFaceBackground");
                break;
            }
            case 24: {
                WatchSession session = watchBridge.session;
                DispatchHandler handler = new DispatchHandler(watchBridge, 29);
                WatchCommandDispatcher dispatcher = (WatchCommandDispatcher) session.quaternary;
                dispatcher.sizeListener = handler;
                byte[] packet = DebugLogger.buildPacket(90, new byte[]{8});
                PacketQueue.write(packet);
                PacketQueue.write(DebugLogger.buildPacket(-73, new byte[]{6}));
                PacketQueue.write(DebugLogger.buildPacket(-73, new byte[]{}));
                break;
            }
            case 25: {
                WatchSession session = watchBridge.session;
                DispatchCallback callback = new DispatchCallback(watchBridge, 24);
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
                WatchSession session = watchBridge.session;
                ((WatchCommandDispatcher) session.quaternary).watchFaceListListener = new ServiceCallback(watchBridge);
                session.sendRaw(DebugLogger.buildPacket(-90, new byte[]{1}));
                break;
            }
            case 27: {
                WatchSession session = watchBridge.session;
                session.sendRaw(DebugLogger.buildPacket(97, null));
                watchBridge.cancelTimeout("findDevice");
                break;
            }
            case 28: {
                WatchSession session = watchBridge.session;
                session.sendRaw(DebugLogger.buildPacket(-73, new byte[]{10, 11}));
                session.sendRaw(DebugLogger.buildPacket(-76, new byte[]{}));
                break;
            }
            default: {
                WatchSession session = watchBridge.session;
                session.sendRaw(DebugLogger.buildPacket(-76, new byte[]{21}));
                break;
            }
        }
    }
}
