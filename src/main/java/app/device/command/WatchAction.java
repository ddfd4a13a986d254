/*
 * Turns an integer kind into one outbound watch command, sent when the task runs. run switches on
 * kind and takes the TransferHelper from the held session. Most kinds build a payload with
 * DebugLogger.buildPacket from a number and a body and pass it to sendRaw; a few go through
 * PacketQueue.send or CommandSender.sendCommand instead. Some kinds first store a new
 * CallbackRegisterTask for the session in a listener field of the helper's WatchCommandDispatcher.
 * Both fields are final, so one instance takes the same branch each time it runs.
 */
package app.device.command;

import util.DebugLogger;
import app.transfer.TransferHelper;
import app.device.protocol.PacketQueue;
import app.device.protocol.WatchCommandDispatcher;
import app.worker.CommandSender;

public final class WatchAction implements CommandTask {
    /**
     * Selects the branch in run: values 0 to 16 have their own case, and every other value,
     * negatives included, falls to default.
     */
    public final int kind;
    /**
     * Supplies the TransferHelper through its session field. It is also the object handed to
     * CallbackRegisterTask and CommandSender.
     */
    public final WatchSession session;

    public WatchAction(WatchSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final void run() {
        // Each case reads session.session when run executes, so the helper used is whatever the
        // session holds then, not when this task was built.
        switch (this.kind) {
            // Kinds 0 and 1 both call buildPacket with -76 and an empty array and send it the same
            // way, so either value yields an identical send.
            case 0:
                {
                    TransferHelper helper = session.session;
                    byte[] payload = DebugLogger.buildPacket(-76, new byte[0]);
                    helper.sendRaw(payload);
                }
                return;
            case 1:
                {
                    TransferHelper helper = session.session;
                    byte[] payload = DebugLogger.buildPacket(-76, new byte[0]);
                    helper.sendRaw(payload);
                }
                return;
            case 2:
                {
                    TransferHelper helper = session.session;
                    // The cast expects helper.quaternary to hold a WatchCommandDispatcher; any
                    // other object there makes run throw ClassCastException before anything is
                    // sent.
                    WatchCommandDispatcher dispatcher = (WatchCommandDispatcher) helper.quaternary;
                    // The listener is stored before the request goes out, so it is already in
                    // place on the dispatcher once the send happens.
                    dispatcher.jieliWatchFaceInfoListener = new CallbackRegisterTask(session); // Capture listener

                    byte[] payload = DebugLogger.buildPacket(-70, new byte[0]);

                    // Unlike most kinds, this payload goes through the static PacketQueue.send
                    // with 0 and false, not straight to the helper.
                    PacketQueue.send(0, false, payload);
                }
                return;
            case 3:
                {
                    TransferHelper helper = session.session;
                    // Some kinds pass null as the body and others an empty array; buildPacket
                    // receives whichever is given.
                    byte[] payload = DebugLogger.buildPacket(102, null);
                    helper.sendRaw(payload);
                    // The "enterCameraView" timeout on the session is cancelled only after the
                    // payload has been handed to sendRaw.
                    session.cancelTimeout("enterCameraView");
                }
                return;
            case 4:
                {
                    TransferHelper helper = session.session;
                    // No packet is built here; CommandSender.sendCommand gets 83, a one-byte body
                    // of 14, the helper, the session and the "exitCameraView" label.
                    CommandSender.sendCommand(83, new byte[]{14}, helper, session, "exitCameraView");
                }
                return;
            case 5:
                {
                    TransferHelper helper = session.session;
                    byte[] payload = DebugLogger.buildPacket(55, null);
                    helper.sendRaw(payload);
                }
                return;
            case 6:
                {
                    TransferHelper helper = session.session;
                    byte[] payload = DebugLogger.buildPacket(-69, new byte[0]);
                    helper.sendRaw(payload);
                }
                return;
            case 7:
                {
                    TransferHelper helper = session.session;
                    WatchCommandDispatcher dispatcher = (WatchCommandDispatcher) helper.quaternary;
                    // The flag is set before either payload is sent, and the two go out in order:
                    // 50 with a null body, then -74 with an empty array.
                    dispatcher.sleepCorrectionEnabled = true; // Set flag

                    byte[] payload = DebugLogger.buildPacket(50, null);
                    helper.sendRaw(payload);

                    byte[] followUpPayload = DebugLogger.buildPacket(-74, new byte[0]);
                    helper.sendRaw(followUpPayload);
                }
                return;
            case 8:
                {
                    TransferHelper helper = session.session;
                    byte[] payload = DebugLogger.buildPacket(-69, new byte[0]);
                    helper.sendRaw(payload);
                }
                return;
            case 9:
                {
                    TransferHelper helper = session.session;
                    WatchCommandDispatcher dispatcher = (WatchCommandDispatcher) helper.quaternary;
                    // Same register-then-send order as kind 2, but this payload goes through
                    // helper.sendRaw.
                    dispatcher.versionListener = new CallbackRegisterTask(session); // Capture listener

                    byte[] payload = DebugLogger.buildPacket(46, null);
                    helper.sendRaw(payload);
                }
                return;
            case 10:
                {
                    TransferHelper helper = session.session;
                    byte[] payload = DebugLogger.buildPacket(-69, new byte[0]);
                    helper.sendRaw(payload);
                }
                return;
            case 11:
                {
                    TransferHelper helper = session.session;
                    WatchCommandDispatcher dispatcher = (WatchCommandDispatcher) helper.quaternary;
                    // Kinds 6, 8, 10, 11, 12 and 13 all build with -69 and an empty array; only 11
                    // and 13 also register a listener, each in its own dispatcher field.
                    dispatcher.tasbihListener = new CallbackRegisterTask(session); // Capture listener

                    byte[] payload = DebugLogger.buildPacket(-69, new byte[0]);
                    helper.sendRaw(payload);
                }
                return;
            case 12:
                {
                    TransferHelper helper = session.session;
                    byte[] payload = DebugLogger.buildPacket(-69, new byte[0]);
                    helper.sendRaw(payload);
                }
                return;
            case 13:
                {
                    TransferHelper helper = session.session;
                    WatchCommandDispatcher dispatcher = (WatchCommandDispatcher) helper.quaternary;
                    dispatcher.prayerCompensationListener = new CallbackRegisterTask(session); // Capture listener

                    byte[] payload = DebugLogger.buildPacket(-69, new byte[0]);
                    helper.sendRaw(payload);
                }
                return;
            case 14:
                {
                    TransferHelper helper = session.session;
                    WatchCommandDispatcher dispatcher = (WatchCommandDispatcher) helper.quaternary;
                    dispatcher.uiVersionListener = new CallbackRegisterTask(session); // Capture listener

                    byte[] payload = DebugLogger.buildPacket(90, new byte[0]);
                    helper.sendRaw(payload);
                }
                return;
            case 15:
                {
                    TransferHelper helper = session.session;
                    byte[] payload = DebugLogger.buildPacket(105, new byte[0]);
                    helper.sendRaw(payload);
                }
                return;
            case 16:
                {
                    TransferHelper helper = session.session;
                    // Kind 15 sends 105 with an empty body directly. This kind passes 105 with
                    // body bytes -1, -1, -1 to CommandSender under the "stopMeasureBloodPressure"
                    // label.
                    CommandSender.sendCommand(105, new byte[]{-1, -1, -1}, helper, session, "stopMeasureBloodPressure");
                }
                return;
            // Reached for any kind not matched above; builds with -85 and an empty array.
            default:
                {
                    TransferHelper helper = session.session;
                    byte[] payload = DebugLogger.buildPacket(-85, new byte[0]);
                    helper.sendRaw(payload);
                }
                return;
        }
    }

}
