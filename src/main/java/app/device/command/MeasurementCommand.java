package app.device.command;

import debug.DebugLogger;
import measure.MeasureControl;
import app.device.protocol.PacketQueue;
import protocol.ProtocolCodec;
import app.device.protocol.WatchCommandDispatcher;
import registry.SlotRegistry;
import registry.StatusRegistry;
import registry.StatusSlot;
import slot.CallbackSlot;
import app.transfer.TransferHelper;

public final class MeasurementCommand implements Command {
    public final int opcode;
    public final WatchSession session;

    public MeasurementCommand(WatchSession session, int opcode) {
        this.opcode = opcode;
        this.session = session;
    }

    @Override
    public final void run() {
        WatchSession owner = this.session;
        switch (this.opcode) {
            case 0: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(61, new byte[0]));
                break;
            }

            case 1: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(126, new byte[0]));
                return;
            }

            case 2: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(126, new byte[0]));
                return;
            }

            case 3: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(-114, new byte[0]));
                return;
            }

            case 4: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(107, new byte[1]));
                break;
            }

            case 5: {
                TransferHelper connection = owner.session;
                connection.getClass();
                MeasureControl.sendStop(107, new byte[0], connection, owner, "stopMeasureBloodOxygen");
                return;
            }

            case 6: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(-85, new byte[0]));
                return;
            }

            case 7: {
                TransferHelper connection = owner.session;
                ServiceCallback callback = new ServiceCallback(owner);
                ((WatchCommandDispatcher)connection.quaternary).deviceInfoListener = callback;
                connection.sendRaw(DebugLogger.buildFrame(-70, new byte[0]));
                return;
            }

            case 8: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(62, new byte[0]));
                return;
            }

            case 9: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(126, new byte[0]));
                return;
            }

            case 10: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(59, new byte[0]));
                break;
            }

            case 11: {
                TransferHelper connection = owner.session;
                connection.getClass();
                MeasureControl.sendStop(59, new byte[0], connection, owner, "stopMeasureTemp");
                return;
            }

            case 12: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(63, new byte[0]));
                return;
            }

            case 13: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(59, new byte[0]));
                break;
            }

            case 14: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(59, new byte[0]));
                return;
            }

            case 15: {
                TransferHelper connection = owner.session;
                ServiceCallback callback = new ServiceCallback(owner);
                ((WatchCommandDispatcher)connection.quaternary).supportFunctionListener = callback;
                connection.sendRaw(DebugLogger.buildFrame(37, new byte[0]));
                return;
            }

            case 16: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(-71, new byte[0]));
                return;
            }

            case 17: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(-71, new byte[0]));
                return;
            }

            case 18: {
                TransferHelper connection = owner.session;
                connection.getClass();
                MeasureControl.sendStop(-71, new byte[0], connection, owner, "stopMeasureStress");
                return;
            }

            case 19: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(-71, new byte[0]));
                return;
            }

            case 20: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(-71, new byte[0]));
                return;
            }

            case 21: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(-71, new byte[0]));
                return;
            }

            case 22: {
                TransferHelper connection = owner.session;
                ServiceCallback callback = new ServiceCallback(owner);
                connection.getClass();
                CallbackSlot slot = SlotRegistry.slot;
                slot.callback = callback;
                slot.enabled = false;
                ((ProtocolCodec)connection.tertiary).getClass();
                byte flagCode = (byte)17;
                ProtocolCodec.encodeFlag(flagCode);
                connection.sendRaw(DebugLogger.buildFrame(90, new byte[0]));
                return;
            }

            case 23: {
                TransferHelper connection = owner.session;
                IpcRequest callback = new IpcRequest(owner, 19);
                ((PacketQueue)connection.secondary).callback = callback;
                PacketQueue.enqueue(DebugLogger.buildFrame(-8, (byte[])null));
                return;
            }

            case 24: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(-69, new byte[0]));
                return;
            }

            case 25: {
                TransferHelper connection = owner.session;
                IpcRequest callback = new IpcRequest(owner, 20);
                connection.getClass();
                StatusSlot slot = StatusRegistry.slot;
                slot.callback = callback;
                slot.enabled = false;
                slot.code = 0;
                slot.payload = (byte[])null;
                connection.sendRaw(DebugLogger.buildFrame(-69, new byte[0]));
                connection.sendRaw(DebugLogger.buildFrame(-69, new byte[0]));
                connection.sendRaw(DebugLogger.buildFrame(-69, new byte[0]));
                connection.sendRaw(DebugLogger.buildFrame(-69, new byte[0]));
                return;
            }

            case 26: {
                TransferHelper connection = owner.session;
                ServiceCallback callback = new ServiceCallback(owner);
                ((WatchCommandDispatcher)connection.quaternary).renameListener = callback;
                connection.sendRaw(DebugLogger.buildFrame(-70, new byte[0]));
                return;
            }

            case 27: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(-71, new byte[0]));
                return;
            }

            case 28: {
                TransferHelper connection = owner.session;
                connection.getClass();
                connection.sendRaw(DebugLogger.buildFrame(-71, new byte[0]));
                return;
            }

            default: {
                TransferHelper connection = owner.session;
                ServiceCallback callback = new ServiceCallback(owner);
                ((WatchCommandDispatcher)connection.quaternary).timeSystemListener = callback;
                connection.sendRaw(DebugLogger.buildFrame(39, (byte[])null));
            }
        }

    }
}
