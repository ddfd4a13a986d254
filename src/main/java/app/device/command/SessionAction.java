/*
 * Sends one watch command chosen by kind, mostly as fixed packets with empty or null payloads.
 * Kinds 0 and 15 skip the helper and call CommandSender.send with a single byte. Kinds 2, 4, 8 and
 * 19 go through CommandSender.sendCommand with a command name, and the rest use sendRaw. Cases
 * that expect an answer first store a callback in a listener field of the WatchCommandDispatcher
 * in quaternary. Kind 8 alone computes data, queuing a clock packet and then sending the zone
 * offset.
 */
package app.device.command;

import app.device.protocol.PacketQueue;
import app.device.protocol.WatchCommandDispatcher;
import app.transfer.TransferHelper;
import app.worker.CommandSender;
import util.DebugLogger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class SessionAction implements CommandTask {

    /**
     * Chooses the case in run; 22 or above, and any negative value, falls to the default, which
     * registers languageListener and sends packet 43.
     */
    private final int kind;
    public final WatchSession session;

    public SessionAction(WatchSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public void run() {
        WatchSession bridge = this.session;

        // Declared outside the switch but filled only by kind 8; if parsing fails it stays null,
        // and that null is what PacketQueue.send receives.
        byte[] timePacket = null;
        switch (this.kind) {
            case 0:
                // Only the byte 18 is passed on; this case does not touch the session.
                CommandSender.send((byte) 18);
                return;
            case 1: {
                TransferHelper helper = bridge.session;
                // Kinds 1, 7, 9, 10 and 11 all send this same empty -71 packet; kind 2 sends
                // opcode -71 through sendCommand instead.
                helper.sendRaw(DebugLogger.buildPacket(-71, new byte[]{}));
                return;
            }
            case 2: {
                TransferHelper helper = bridge.session;
                CommandSender.sendCommand(-71, new byte[]{}, helper, bridge, "stopMeasureNewHrv");
                return;
            }
            case 3: {
                TransferHelper helper = bridge.session;
                // Kinds 3 and 6 send the same empty -107 packet, and kind 4 sends that opcode
                // through sendCommand.
                helper.sendRaw(DebugLogger.buildPacket(-107, new byte[]{}));
                return;
            }
            case 4: {
                TransferHelper helper = bridge.session;
                CommandSender.sendCommand(-107, new byte[]{}, helper, bridge, "stopMeasureHrv");
                return;
            }
            case 5: {
                TransferHelper helper = bridge.session;
                helper.sendRaw(DebugLogger.buildPacket(-91, new byte[]{}));
                return;
            }
            case 6: {
                TransferHelper helper = bridge.session;
                helper.sendRaw(DebugLogger.buildPacket(-107, new byte[]{}));
                return;
            }
            case 7: {
                TransferHelper helper = bridge.session;
                helper.sendRaw(DebugLogger.buildPacket(-71, new byte[]{}));
                return;
            }
            case 8: {
                TransferHelper helper = bridge.session;
                // The local wall-clock time is reinterpreted as GMT+8 before it is sent
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The format still uses the default zone at this point, so now is the local
                // wall-clock text, with milliseconds dropped by the pattern.
                String now = format.format(new Date());
                format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                Date date;
                try {
                    // At 12:00:00 local in a UTC+2 zone, which is 10:00 UTC, the text parsed as
                    // GMT+8 gives 04:00 UTC. The sent seconds then sit six hours behind the true
                    // instant, and in a GMT+8 zone they match it.
                    date = format.parse(now);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = null;
                }
                if (date != null) {
                    byte[] payload = new byte[5];
                    // Only four bytes from intToBytes are copied, and the fixed 8 goes in byte 4,
                    // giving a 5-byte payload.
                    System.arraycopy(DebugLogger.intToBytes(date.getTime() / 1000L), 0, payload, 0, 4);
                    payload[4] = 8;
                    timePacket = DebugLogger.buildPacket(49, payload);
                }
                // This clock packet goes through the static PacketQueue.send, not through helper,
                // and is sent before the zone packet below.
                PacketQueue.send(0, false, timePacket);
                // getOffset at the current instant includes any daylight-saving shift, so a
                // UTC+5:30 zone gives 19800 and a UTC−5 zone gives −18000.
                int offsetSeconds = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
                CommandSender.logValue("defaultRawOffset: ", offsetSeconds);
                // The zone payload is 7, 0, then the four offset bytes at 2–5.
                byte[] zonePayload = new byte[6];
                zonePayload[0] = 7;
                zonePayload[1] = 0;
                System.arraycopy(DebugLogger.intToBytes(offsetSeconds), 0, zonePayload, 2, 4);
                CommandSender.sendCommand(-69, zonePayload, helper, bridge, "syncTime");
                return;
            }
            case 9: {
                TransferHelper helper = bridge.session;
                helper.sendRaw(DebugLogger.buildPacket(-71, new byte[]{}));
                return;
            }
            case 10: {
                TransferHelper helper = bridge.session;
                helper.sendRaw(DebugLogger.buildPacket(-71, new byte[]{}));
                return;
            }
            case 11: {
                TransferHelper helper = bridge.session;
                helper.sendRaw(DebugLogger.buildPacket(-71, new byte[]{}));
                return;
            }
            case 12: {
                TransferHelper helper = bridge.session;
                // Stored before sending, as in every listener case, so the callback is present
                // when the reply is handled; the cast throws ClassCastException if quaternary
                // holds another type.
                CallbackRegisterTask callback = new CallbackRegisterTask(bridge);
                ((WatchCommandDispatcher) helper.quaternary).sosStateListener = callback;
                helper.sendRaw(DebugLogger.buildPacket(-69, new byte[]{}));
                return;
            }
            case 13: {
                TransferHelper helper = bridge.session;
                CallbackRegisterTask callback = new CallbackRegisterTask(bridge);
                ((WatchCommandDispatcher) helper.quaternary).sedentaryListener = callback;
                helper.sendRaw(DebugLogger.buildPacket(45, null));
                return;
            }
            case 14: {
                TransferHelper helper = bridge.session;
                CallbackRegisterTask callback = new CallbackRegisterTask(bridge);
                ((WatchCommandDispatcher) helper.quaternary).metricSystemListener = callback;
                helper.sendRaw(DebugLogger.buildPacket(42, null));
                return;
            }
            case 15:
                CommandSender.send((byte) 16);
                return;
            case 16: {
                TransferHelper helper = bridge.session;
                // Kinds 16 and 17 send the same empty -121 packet; only kind 17 registers
                // handWashingListener first.
                helper.sendRaw(DebugLogger.buildPacket(-121, new byte[]{}));
                return;
            }
            case 17: {
                TransferHelper helper = bridge.session;
                CallbackRegisterTask callback = new CallbackRegisterTask(bridge);
                ((WatchCommandDispatcher) helper.quaternary).handWashingListener = callback;
                helper.sendRaw(DebugLogger.buildPacket(-121, new byte[]{}));
                return;
            }
            case 18: {
                TransferHelper helper = bridge.session;
                CallbackRegisterTask callback = new CallbackRegisterTask(bridge);
                ((WatchCommandDispatcher) helper.quaternary).pillReminderListener = callback;
                helper.sendRaw(DebugLogger.buildPacket(-86, null));
                return;
            }
            case 19: {
                TransferHelper helper = bridge.session;
                CommandSender.sendCommand(-102, new byte[]{}, helper, bridge, "clearPillReminder");
                return;
            }
            case 20: {
                TransferHelper helper = bridge.session;
                CallbackRegisterTask callback = new CallbackRegisterTask(bridge);
                ((WatchCommandDispatcher) helper.quaternary).brightnessListener = callback;
                helper.sendRaw(DebugLogger.buildPacket(-113, null));
                return;
            }
            case 21: {
                TransferHelper helper = bridge.session;
                // This listener is a ResultReporter built with 21, while the other listener cases
                // use CallbackRegisterTask.
                ResultReporter reporter = new ResultReporter(bridge, 21);
                ((WatchCommandDispatcher) helper.quaternary).displayTimeListener = reporter;
                helper.sendRaw(DebugLogger.buildPacket(-115, null));
                return;
            }
            default: {
                // Reached for kind 22 and above and for negative kinds; languageListener is set
                // before packet 43 goes out with a null payload.
                TransferHelper helper = bridge.session;
                CallbackRegisterTask callback = new CallbackRegisterTask(bridge);
                ((WatchCommandDispatcher) helper.quaternary).languageListener = callback;
                helper.sendRaw(DebugLogger.buildPacket(43, null));
            }
        }
    }

    // Posts the reported free storage size as an event
    public void onValue(int bytes) {
        WatchSession connection = this.session;
        // For 2048 the event text is "2048 byte": the count is neither scaled nor pluralised.
        String message = bytes + " byte";
        connection.report("queryAvailableStorage", message);
    }
}
