package app.device.command;

import app.device.protocol.PacketQueue;
import app.device.protocol.SimpleCommandSender;
import app.device.protocol.WatchCommandDispatcher;
import app.transfer.TransferHelper;
import app.worker.CommandSender;
import packets.PacketUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class SystemCommandTask implements CommandTask {

    private final int kind;
    private final WatchBridge connection;

    public SystemCommandTask(WatchBridge connection, int kind) {
        this.kind = kind;
        this.connection = connection;
    }

    @Override
    public void run() {
        WatchBridge bridge = this.connection;

        byte[] timePacket = null;
        switch (this.kind) {
            case 0:
                SimpleCommandSender.send((byte) 18);
                return;
            case 1: {
                TransferHelper helper = bridge.transferHelper;
                helper.writePacket(PacketUtils.build(-71, new byte[]{}));
                return;
            }
            case 2: {
                TransferHelper helper = bridge.transferHelper;
                CommandSender.sendCommand(-71, new byte[]{}, helper, bridge, "stopMeasureNewHrv");
                return;
            }
            case 3: {
                TransferHelper helper = bridge.transferHelper;
                helper.writePacket(PacketUtils.build(-107, new byte[]{}));
                return;
            }
            case 4: {
                TransferHelper helper = bridge.transferHelper;
                CommandSender.sendCommand(-107, new byte[]{}, helper, bridge, "stopMeasureHrv");
                return;
            }
            case 5: {
                TransferHelper helper = bridge.transferHelper;
                helper.writePacket(PacketUtils.build(-91, new byte[]{}));
                return;
            }
            case 6: {
                TransferHelper helper = bridge.transferHelper;
                helper.writePacket(PacketUtils.build(-107, new byte[]{}));
                return;
            }
            case 7: {
                TransferHelper helper = bridge.transferHelper;
                helper.writePacket(PacketUtils.build(-71, new byte[]{}));
                return;
            }
            case 8: {
                TransferHelper helper = bridge.transferHelper;
                // The local wall-clock time is reinterpreted as GMT+8 before it is sent
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String now = format.format(new Date());
                format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                Date date;
                try {
                    date = format.parse(now);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = null;
                }
                if (date != null) {
                    byte[] payload = new byte[5];
                    System.arraycopy(PacketUtils.timeToBytes(date.getTime() / 1000L), 0, payload, 0, 4);
                    payload[4] = 8;
                    timePacket = PacketUtils.build(49, payload);
                }
                PacketQueue.enqueue(timePacket);
                int offsetSeconds = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
                CommandSender.logValue("defaultRawOffset: ", offsetSeconds);
                byte[] zonePayload = new byte[6];
                zonePayload[0] = 7;
                zonePayload[1] = 0;
                System.arraycopy(PacketUtils.longToBytes(offsetSeconds), 0, zonePayload, 2, 4);
                CommandSender.sendCommand(-69, zonePayload, helper, bridge, "syncTime");
                return;
            }
            case 9: {
                TransferHelper helper = bridge.transferHelper;
                helper.writePacket(PacketUtils.build(-71, new byte[]{}));
                return;
            }
            case 10: {
                TransferHelper helper = bridge.transferHelper;
                helper.writePacket(PacketUtils.build(-71, new byte[]{}));
                return;
            }
            case 11: {
                TransferHelper helper = bridge.transferHelper;
                helper.writePacket(PacketUtils.build(-71, new byte[]{}));
                return;
            }
            case 12: {
                TransferHelper helper = bridge.transferHelper;
                CallbackRegisterTask callback = new CallbackRegisterTask(bridge);
                ((WatchCommandDispatcher) helper.dispatcher).cmdBbCallback = callback;
                helper.writePacket(PacketUtils.build(-69, new byte[]{}));
                return;
            }
            case 13: {
                TransferHelper helper = bridge.transferHelper;
                CallbackRegisterTask callback = new CallbackRegisterTask(bridge);
                ((WatchCommandDispatcher) helper.dispatcher).cmd2dCallback = callback;
                helper.writePacket(PacketUtils.build(45, null));
                return;
            }
            case 14: {
                TransferHelper helper = bridge.transferHelper;
                CallbackRegisterTask callback = new CallbackRegisterTask(bridge);
                ((WatchCommandDispatcher) helper.dispatcher).cmd2aCallback = callback;
                helper.writePacket(PacketUtils.build(42, null));
                return;
            }
            case 15:
                SimpleCommandSender.send((byte) 16);
                return;
            case 16: {
                TransferHelper helper = bridge.transferHelper;
                helper.writePacket(PacketUtils.build(-121, new byte[]{}));
                return;
            }
            case 17: {
                TransferHelper helper = bridge.transferHelper;
                CallbackRegisterTask callback = new CallbackRegisterTask(bridge);
                ((WatchCommandDispatcher) helper.dispatcher).cmd87Callback = callback;
                helper.writePacket(PacketUtils.build(-121, new byte[]{}));
                return;
            }
            case 18: {
                TransferHelper helper = bridge.transferHelper;
                CallbackRegisterTask callback = new CallbackRegisterTask(bridge);
                ((WatchCommandDispatcher) helper.dispatcher).cmdAaCallback = callback;
                helper.writePacket(PacketUtils.build(-86, null));
                return;
            }
            case 19: {
                TransferHelper helper = bridge.transferHelper;
                CommandSender.sendCommand(-102, new byte[]{}, helper, bridge, "clearPillReminder");
                return;
            }
            case 20: {
                TransferHelper helper = bridge.transferHelper;
                CallbackRegisterTask callback = new CallbackRegisterTask(bridge);
                ((WatchCommandDispatcher) helper.dispatcher).cmd7fCallback = callback;
                helper.writePacket(PacketUtils.build(127, null));
                return;
            }
            case 21: {
                TransferHelper helper = bridge.transferHelper;
                ResultReporter reporter = new ResultReporter(bridge, 21);
                ((WatchCommandDispatcher) helper.dispatcher).cmd8dCallback = reporter;
                helper.writePacket(PacketUtils.build(-115, null));
                return;
            }
            default: {
                TransferHelper helper = bridge.transferHelper;
                CallbackRegisterTask callback = new CallbackRegisterTask(bridge);
                ((WatchCommandDispatcher) helper.dispatcher).cmd2bCallback = callback;
                helper.writePacket(PacketUtils.build(43, null));
            }
        }
    }

    // Posts the reported free storage size as an event
    public void reportAvailableStorage(int bytes) {
        WatchBridge connection = this.connection;
        String message = bytes + " byte";
        connection.postEvent("queryAvailableStorage", message);
    }
}
