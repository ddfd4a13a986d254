package app.device.command;

import util.DebugLogger;
import app.transfer.TransferHelper;
import app.device.protocol.PacketQueue;
import app.device.protocol.WatchCommandDispatcher;
import app.worker.CommandSender;

public final class WatchAction implements CommandTask {
    public final int kind;
    public final WatchSession owner;

    public WatchAction(WatchSession owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        WatchSession session = this.owner;
        switch (this.kind) {
            case 0:
                {
                    TransferHelper transferHelper = session.session;
                    byte[] payload = DebugLogger.buildPacket(-76, new byte[0]);
                    transferHelper.sendRaw(payload);
                }
                return;
            case 1:
                {
                    TransferHelper transferHelper2 = session.session;
                    byte[] payload = DebugLogger.buildPacket(-76, new byte[0]);
                    transferHelper2.sendRaw(payload);
                }
                return;
            case 2:
                {
                    TransferHelper transferHelper3 = session.session;
                    WatchCommandDispatcher watchCommandDispatcher = (WatchCommandDispatcher) transferHelper3.quaternary;
                    watchCommandDispatcher.jieliWatchFaceInfoListener = new CallbackRegisterTask(session); // Capture listener

                    byte[] payload = DebugLogger.buildPacket(-70, new byte[0]);

                    PacketQueue.send(0, false, payload);
                }
                return;
            case 3:
                {
                    TransferHelper transferHelper4 = session.session;
                    byte[] payload = DebugLogger.buildPacket(102, null);
                    transferHelper4.sendRaw(payload);
                    session.cancelTimeout("enterCameraView");
                }
                return;
            case 4:
                {
                    TransferHelper transferHelper5 = session.session;
                    CommandSender.sendCommand(83, new byte[]{14}, transferHelper5, session, "exitCameraView");
                }
                return;
            case 5:
                {
                    TransferHelper transferHelper6 = session.session;
                    byte[] payload = DebugLogger.buildPacket(55, null);
                    transferHelper6.sendRaw(payload);
                }
                return;
            case 6:
                {
                    TransferHelper transferHelper7 = session.session;
                    byte[] payload = DebugLogger.buildPacket(-69, new byte[0]);
                    transferHelper7.sendRaw(payload);
                }
                return;
            case 7:
                {
                    TransferHelper transferHelper8 = session.session;
                    WatchCommandDispatcher watchCommandDispatcher2 = (WatchCommandDispatcher) transferHelper8.quaternary;
                    watchCommandDispatcher2.sleepCorrectionEnabled = true; // Set flag

                    byte[] payload = DebugLogger.buildPacket(50, null);
                    transferHelper8.sendRaw(payload);

                    byte[] payload2 = DebugLogger.buildPacket(-74, new byte[0]);
                    transferHelper8.sendRaw(payload2);
                }
                return;
            case 8:
                {
                    TransferHelper transferHelper9 = session.session;
                    byte[] payload = DebugLogger.buildPacket(-69, new byte[0]);
                    transferHelper9.sendRaw(payload);
                }
                return;
            case 9:
                {
                    TransferHelper transferHelper10 = session.session;
                    WatchCommandDispatcher watchCommandDispatcher3 = (WatchCommandDispatcher) transferHelper10.quaternary;
                    watchCommandDispatcher3.versionListener = new CallbackRegisterTask(session); // Capture listener

                    byte[] payload = DebugLogger.buildPacket(46, null);
                    transferHelper10.sendRaw(payload);
                }
                return;
            case 10:
                {
                    TransferHelper transferHelper11 = session.session;
                    byte[] payload = DebugLogger.buildPacket(-69, new byte[0]);
                    transferHelper11.sendRaw(payload);
                }
                return;
            case 11:
                {
                    TransferHelper transferHelper12 = session.session;
                    WatchCommandDispatcher watchCommandDispatcher4 = (WatchCommandDispatcher) transferHelper12.quaternary;
                    watchCommandDispatcher4.tasbihListener = new CallbackRegisterTask(session); // Capture listener

                    byte[] payload = DebugLogger.buildPacket(-69, new byte[0]);
                    transferHelper12.sendRaw(payload);
                }
                return;
            case 12:
                {
                    TransferHelper transferHelper13 = session.session;
                    byte[] payload = DebugLogger.buildPacket(-69, new byte[0]);
                    transferHelper13.sendRaw(payload);
                }
                return;
            case 13:
                {
                    TransferHelper transferHelper14 = session.session;
                    WatchCommandDispatcher watchCommandDispatcher5 = (WatchCommandDispatcher) transferHelper14.quaternary;
                    watchCommandDispatcher5.prayerCompensationListener = new CallbackRegisterTask(session); // Capture listener

                    byte[] payload = DebugLogger.buildPacket(-69, new byte[0]);
                    transferHelper14.sendRaw(payload);
                }
                return;
            case 14:
                {
                    TransferHelper transferHelper15 = session.session;
                    WatchCommandDispatcher watchCommandDispatcher6 = (WatchCommandDispatcher) transferHelper15.quaternary;
                    watchCommandDispatcher6.uiVersionListener = new CallbackRegisterTask(session); // Capture listener

                    byte[] payload = DebugLogger.buildPacket(90, new byte[0]);
                    transferHelper15.sendRaw(payload);
                }
                return;
            case 15:
                {
                    TransferHelper transferHelper16 = session.session;
                    byte[] payload = DebugLogger.buildPacket(105, new byte[0]);
                    transferHelper16.sendRaw(payload);
                }
                return;
            case 16:
                {
                    TransferHelper transferHelper17 = session.session;
                    CommandSender.sendCommand(105, new byte[]{-1, -1, -1}, transferHelper17, session, "stopMeasureBloodPressure");
                }
                return;
            default:
                {
                    TransferHelper transferHelper18 = session.session;
                    byte[] payload = DebugLogger.buildPacket(-85, new byte[0]);
                    transferHelper18.sendRaw(payload);
                }
                return;
        }
    }

}
