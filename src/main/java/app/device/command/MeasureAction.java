/*
 * Sends one watch command chosen by kind, as a task run against a WatchSession. Each case takes
 * the session's TransferHelper and builds a packet with DebugLogger.buildPacket. The packet then
 * goes to sendRaw, or through CommandSender.sendCommand with a command name. Cases that expect a
 * reply first store a callback in a listener slot and only then send, so the slot is filled when
 * the answer is handled. That slot sits on the dispatcher held in quaternary, on a shared holder,
 * or on the PacketQueue. Several kinds share one packet: kinds 16, 17, 19–21, 27 and 28 all pass
 * the same empty -71 packet to sendRaw.
 */
package app.device.command;

import util.DebugLogger;
import app.worker.CommandSender;
import app.device.protocol.PacketQueue;
import app.device.protocol.WatchCommandDispatcher;
import assistant.AiState;
import assistant.AiSupport;
import assistant.DeviceVersionHolder;
import app.transfer.TransferHelper;

/**
 * Both fields are final, so one instance sends the same command each time run is called.
 */
public final class MeasureAction implements CommandTask {
    /**
     * Selects the case in run: 0 to 28 have their own cases, and any other value, negative ones
     * included, falls to the default, which registers timeSystemListener and sends packet 39.
     */
    public final int kind;
    public final WatchSession session;

    public MeasureAction(WatchSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final void run() {
        WatchSession owner = this.session;
        // Cases that end in break and cases that end in return behave alike, since nothing follows
        // the switch.
        switch (this.kind) {
            case 0: {
                TransferHelper connection = owner.session;
                // getClass() only dereferences connection, so a null session fails here with
                // NullPointerException before any packet is built.
                connection.getClass();
                connection.sendRaw(DebugLogger.buildPacket(61, new byte[0]));
                break;
            }

            case 1: {
                TransferHelper connection = owner.session;
                connection.getClass();
                // Kinds 1, 2 and 9 send the same empty 126 packet; only kind 9 also cancels a
                // timeout afterwards.
                connection.sendRaw(DebugLogger.buildPacket(126, new byte[0]));
                return;
            }

            case 2: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildPacket(126, new byte[0]));
                return;
            }

            case 3: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildPacket(-114, new byte[0]));
                return;
            }

            case 4: {
                TransferHelper connection = owner.session;
                connection.getClass();
                // The payload here is one zero byte rather than empty, while kind 5 sends opcode
                // 107 with an empty payload through sendCommand.
                connection.sendRaw(DebugLogger.buildPacket(107, new byte[1]));
                break;
            }

            case 5: {
                TransferHelper connection = owner.session;
                connection.getClass();
                // Unlike the sendRaw cases, CommandSender.sendCommand builds and sends the packet
                // itself and is handed the connection, the owning session and a command name.
                CommandSender.sendCommand(107, new byte[0], connection, owner, "stopMeasureBloodOxygen");
                return;
            }

            case 6: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildPacket(-85, new byte[0]));
                return;
            }

            case 7: {
                TransferHelper connection = owner.session;
                // The callback goes into deviceInfoListener before the request is sent, so it is
                // in place when the reply is handled; the cast throws ClassCastException if
                // quaternary holds another type. Kind 26 sends the same -70 packet but fills
                // deviceRenameListener instead.
                CallbackRegisterTask callback = new CallbackRegisterTask(owner);
                ((WatchCommandDispatcher)connection.quaternary).deviceInfoListener = callback;
                connection.sendRaw(DebugLogger.buildPacket(-70, new byte[0]));
                return;
            }

            case 8: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildPacket(62, new byte[0]));
                return;
            }

            case 9: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildPacket(126, new byte[0]));
                // The timeout is cancelled only after the packet has been handed to sendRaw; kinds
                // 1 and 2 send the same packet and cancel nothing.
                owner.cancelTimeout("disableTimingMeasureBloodOxygen");
                return;
            }

            case 10: {
                TransferHelper connection = owner.session;
                connection.getClass();
                // Kinds 10, 13 and 14 send the same empty 59 packet by sendRaw, while kind 11
                // sends opcode 59 through sendCommand.
                connection.sendRaw(DebugLogger.buildPacket(59, new byte[0]));
                break;
            }

            case 11: {
                TransferHelper connection = owner.session;
                connection.getClass();
                CommandSender.sendCommand(59, new byte[0], connection, owner, "stopMeasureTemp");
                return;
            }

            case 12: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildPacket(63, new byte[0]));
                return;
            }

            case 13: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildPacket(59, new byte[0]));
                break;
            }

            case 14: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildPacket(59, new byte[0]));
                return;
            }

            case 15: {
                TransferHelper connection = owner.session;
                // Same register-then-send order as kind 7, with supportFunctionListener and packet
                // 37.
                CallbackRegisterTask callback = new CallbackRegisterTask(owner);
                ((WatchCommandDispatcher)connection.quaternary).supportFunctionListener = callback;
                connection.sendRaw(DebugLogger.buildPacket(37, new byte[0]));
                return;
            }

            case 16: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildPacket(-71, new byte[0]));
                return;
            }

            case 17: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildPacket(-71, new byte[0]));
                return;
            }

            case 18: {
                TransferHelper connection = owner.session;
                connection.getClass();
                CommandSender.sendCommand(-71, new byte[0], connection, owner, "stopMeasureStress");
                return;
            }

            case 19: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildPacket(-71, new byte[0]));
                return;
            }

            case 20: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildPacket(-71, new byte[0]));
                return;
            }

            case 21: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildPacket(-71, new byte[0]));
                return;
            }

            case 22: {
                TransferHelper connection = owner.session;
                CallbackRegisterTask callback = new CallbackRegisterTask(owner);
                connection.getClass();
                // DeviceVersionHolder.instance is one shared slot: the new callback replaces
                // whatever was stored, and answered is reset to false before the packet is sent.
                DeviceVersionHolder slot = DeviceVersionHolder.instance;
                slot.callback = callback;
                slot.answered = false;
                connection.sendRaw(DebugLogger.buildPacket(90, new byte[0]));
                return;
            }

            case 23: {
                TransferHelper connection = owner.session;
                // ResultReporter gets 19 here and 20 in kind 25. The callback goes on the
                // PacketQueue held in secondary, and the packet, with a null payload, is queued
                // through the static PacketQueue.send rather than connection.sendRaw.
                ResultReporter callback = new ResultReporter(owner, 19);
                ((PacketQueue)connection.secondary).callback = callback;
                PacketQueue.send(0, false, DebugLogger.buildPacket(-8, null));
                return;
            }

            case 24: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildPacket(-69, new byte[0]));
                return;
            }

            case 25: {
                TransferHelper connection = owner.session;
                ResultReporter callback = new ResultReporter(owner, 20);
                connection.getClass();
                // The shared AiSupport.state is reset in full, covering listener, answered,
                // provider 0 and features null, before any request leaves, so values from an
                // earlier exchange are cleared first.
                AiState slot = AiSupport.state;
                slot.listener = callback;
                slot.answered = false;
                slot.provider = 0;
                slot.features = null;
                // The same empty -69 packet is sent four times in a row; kind 24 sends it once and
                // leaves the AI state untouched.
                connection.sendRaw(DebugLogger.buildPacket(-69, new byte[0]));
                connection.sendRaw(DebugLogger.buildPacket(-69, new byte[0]));
                connection.sendRaw(DebugLogger.buildPacket(-69, new byte[0]));
                connection.sendRaw(DebugLogger.buildPacket(-69, new byte[0]));
                return;
            }

            case 26: {
                TransferHelper connection = owner.session;
                // Same order as kind 7 and the same -70 packet, but the callback lands in
                // deviceRenameListener.
                CallbackRegisterTask callback = new CallbackRegisterTask(owner);
                ((WatchCommandDispatcher)connection.quaternary).deviceRenameListener = callback;
                connection.sendRaw(DebugLogger.buildPacket(-70, new byte[0]));
                return;
            }

            case 27: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildPacket(-71, new byte[0]));
                return;
            }

            case 28: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildPacket(-71, new byte[0]));
                return;
            }

            default: {
                // Reached for every kind outside 0–28; it registers timeSystemListener before
                // sending packet 39 with a null payload.
                TransferHelper connection = owner.session;
                CallbackRegisterTask callback = new CallbackRegisterTask(owner);
                ((WatchCommandDispatcher)connection.quaternary).timeSystemListener = callback;
                connection.sendRaw(DebugLogger.buildPacket(39, null));
            }
        }

    }
}
