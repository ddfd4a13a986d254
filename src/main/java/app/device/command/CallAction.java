/*
 * Turns one Flutter method call into a watch packet for a single setting or query, with the branch
 * fixed by the kind given at construction. Each branch reads its arguments from the call through
 * WatchSession helpers that take a default, packs them into bytes and hands the packet to the
 * session's TransferHelper. Some branches send through CommandSender.sendCommand, which also
 * receives the method name. A few send directly and then call cancelTimeout with that name, and
 * the rest only send. Day and strength names that match no known value throw before any packet is
 * built, so the command fails instead of sending.
 */
package app.device.command;

import io.flutter.plugin.common.MethodCall;

import android.text.TextUtils;

import app.transfer.TransferHelper;
import app.worker.CommandSender;
import base.CommandParserBase;
import util.DebugLogger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A task that builds and sends one packet from the call's arguments when run is invoked.
 */
public final class CallAction implements CommandTask {

    /**
     * Selects the branch in run: 0 to 28 pick a specific command, and any other value falls to the
     * vibration-strength default.
     */
    private final int kind;
    private final WatchSession session;
    private final MethodCall call;

    public CallAction(WatchSession session, MethodCall call, int kind) {
        this.kind = kind;
        this.session = session;
        this.call = call;
    }

    @Override
    public final void run() {
        // Every branch reaches the watch through bridge.session, this session's TransferHelper.
        WatchSession bridge = this.session;

        switch (this.kind) {
            // Maps the day name to a type, 1 for TODAY and 2 for YESTERDAY, then to the single
            // payload byte: YESTERDAY gives type 2 and byte 4, TODAY gives type 1 and byte 0. A
            // missing day argument defaults to TODAY.
            case 0: {
                TransferHelper helper = bridge.session;
                String day = WatchSession.getStringArg(call, "day", "TODAY");
                // A null day stops the command with a NullPointerException before anything is
                // sent.
                if (day == null) {
                    throw new NullPointerException("Name is null");
                }
                int timeType;
                if (day.equals("TODAY")) {
                    timeType = 1;
                } else {
                    if (!day.equals("YESTERDAY")) {
                        // Matching is exact and case-sensitive, so "today" or "TOMORROW" throws
                        // IllegalArgumentException naming the value, and no packet goes out.
                        throw new IllegalArgumentException("No enum constant com.crrepa.ble.conn.type.CRPBloodOxygenTimeType." + day);
                    }
                    timeType = 2;
                }
                int code = timeType == 2 ? 4 : 0;
                helper.sendRaw(DebugLogger.buildPacket(60, new byte[]{(byte) code}));
                return;
            }
            // Any interval of zero or below is sent as 0, and larger values keep only their low
            // byte, so 6 sends 6, -3 sends 0 and 300 sends 44.
            case 1: {
                TransferHelper helper = bridge.session;
                int interval = WatchSession.getIntArg(call, "interval", 6);
                byte value = (byte) (interval <= 0 ? 0 : interval);
                helper.sendRaw(DebugLogger.buildPacket(126, new byte[]{value}));
                // Called after the send, with this command's method name.
                bridge.cancelTimeout("enableTimingMeasureBloodOxygen");
                return;
            }
            // Uses the same day parsing as case 0, but the packet carries two bytes: a fixed 4,
            // then a code of 0 for today or 1 or 2 for yesterday.
            case 2: {
                TransferHelper helper = bridge.session;
                String day = WatchSession.getStringArg(call, "day", "TODAY");
                if (day == null) {
                    throw new NullPointerException("Name is null");
                }
                int timeType;
                if (day.equals("TODAY")) {
                    timeType = 1;
                } else {
                    if (!day.equals("YESTERDAY")) {
                        throw new IllegalArgumentException("No enum constant com.crrepa.ble.conn.type.CRPTempTimeType." + day);
                    }
                    timeType = 2;
                }
                int code;
                if (timeType == 2) {
                    // Yesterday is split into a morning and an afternoon half
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    // HOUR_OF_DAY runs from 0 to 23 in the device's default time zone, so a call
                    // at 11:59 sends 1 and one at 12:00 or 15:30 sends 2.
                    code = 12 <= calendar.get(Calendar.HOUR_OF_DAY) ? 2 : 1;
                } else {
                    code = 0;
                }
                helper.sendRaw(DebugLogger.buildPacket(59, new byte[]{4, (byte) code}));
                return;
            }
            // The day type, 1 or 2, becomes the third payload byte through
            // CommandSender.dayOffset, after the fixed bytes 17 and 3.
            case 3: {
                TransferHelper helper = bridge.session;
                String day = WatchSession.getStringArg(call, "day", "TODAY");
                if (day == null) {
                    throw new NullPointerException("Name is null");
                }
                int stressDate;
                if (day.equals("TODAY")) {
                    stressDate = 1;
                } else {
                    if (!day.equals("YESTERDAY")) {
                        throw new IllegalArgumentException("No enum constant com.crrepa.ble.conn.type.CRPStressDate." + day);
                    }
                    stressDate = 2;
                }
                helper.sendRaw(DebugLogger.buildPacket(-71, new byte[]{17, 3, CommandSender.dayOffset(stressDate)}));
                return;
            }
            case 4: {
                TransferHelper helper = bridge.session;
                String day = WatchSession.getStringArg(call, "day", "TODAY");
                // Falls back to today when the day cannot be parsed
                int dayType = 1;
                try {
                    dayType = CommandSender.parseDay(day);
                } catch (Throwable e) {
                }
                // Only a parsed value of 2 sends byte 2, and every other value, including the
                // default 1, sends 0. Unlike cases 0 to 3, an unknown name does not throw here.
                helper.sendRaw(CommandParserBase.buildRequest((byte) 89, dayType == 2 ? (byte) 2 : (byte) 0));
                return;
            }
            // Works like case 4, but with request code 92.
            case 5: {
                TransferHelper helper = bridge.session;
                String day = WatchSession.getStringArg(call, "day", "TODAY");
                int dayType = 1;
                try {
                    dayType = CommandSender.parseDay(day);
                } catch (Throwable e) {
                }
                helper.sendRaw(CommandParserBase.buildRequest((byte) 92, dayType == 2 ? (byte) 2 : (byte) 0));
                return;
            }
            // Works like case 4, but with request code 93.
            case 6: {
                TransferHelper helper = bridge.session;
                String day = WatchSession.getStringArg(call, "day", "TODAY");
                int dayType = 1;
                try {
                    dayType = CommandSender.parseDay(day);
                } catch (Throwable e) {
                }
                helper.sendRaw(CommandParserBase.buildRequest((byte) 93, dayType == 2 ? (byte) 2 : (byte) 0));
                return;
            }
            // A type that parseHeartRateType rejects leaves the type at the default 1;
            // heartRateTypeByte then turns the type into the single payload byte.
            case 7: {
                TransferHelper helper = bridge.session;
                String type = WatchSession.getStringArg(call, "type", "FIRST_HEART_RATE");
                int heartRateType = 1;
                try {
                    heartRateType = CommandSender.parseHeartRateType(type);
                } catch (Throwable e) {
                }
                helper.sendRaw(DebugLogger.buildPacket(52, new byte[]{CommandSender.heartRateTypeByte(heartRateType)}));
                return;
            }
            case 8: {
                TransferHelper helper = bridge.session;
                // The id keeps only its low byte, so 257 is sent as 1.
                byte clockId = (byte) WatchSession.getIntArg(call, "", 0);
                helper.sendRaw(DebugLogger.buildPacket(-69, new byte[]{0, 1, clockId}));
                return;
            }
            // Builds a world-clock entry: three header bytes (0, 2 and the id), then four 4-byte
            // fields at offsets 3, 7, 11 and 15, then the city name from offset 19.
            case 9: {
                byte clockId = (byte) WatchSession.getIntArg(call, "", 0);
                String city = (String) call.argument("city");
                if (city == null) {
                    city = "";
                }
                // Minutes become seconds here, so 330 becomes 19800.
                int offsetSeconds = WatchSession.getIntArg(call, "timezoneMinutes", 0) * 60;
                // The coordinates must arrive as Double; any other boxed type fails the cast with
                // ClassCastException, and a missing one counts as 0.0.
                Double latitudeArg = (Double) call.argument("latitude");
                double longitude = 0.0;
                double latitude = latitudeArg == null ? 0.0 : latitudeArg.doubleValue();
                Double longitudeArg = (Double) call.argument("longitude");
                if (longitudeArg != null) {
                    longitude = longitudeArg;
                }
                int secondOffsetSeconds = WatchSession.getIntArg(call, "", 0) * 60;
                TransferHelper helper = bridge.session;
                byte[] packet;
                // An empty or null city leaves packet null and no payload is built, yet the send
                // and cancelTimeout below still run.
                if (TextUtils.isEmpty(city)) {
                    packet = null;
                } else {
                    // The city is UTF-8 encoded and passed to encodeTruncated with a limit of 40,
                    // so the payload length is 19 plus that encoded length.
                    byte[] cityBytes = DebugLogger.encodeTruncated(city, 40, StandardCharsets.UTF_8);
                    byte[] payload = new byte[cityBytes.length + 19];
                    payload[0] = 0;
                    payload[1] = 2;
                    payload[2] = clockId;
                    System.arraycopy(DebugLogger.intToBytes(offsetSeconds), 0, payload, 3, 4);
                    // Degrees are scaled by one million and truncated toward zero, so longitude
                    // 77.2 packs about 77200000 and latitude -33.8688 about -33868800. Longitude
                    // comes before latitude in the payload.
                    System.arraycopy(DebugLogger.intToBytes((long) (longitude * 1E06)), 0, payload, 7, 4);
                    System.arraycopy(DebugLogger.intToBytes((long) (latitude * 1E06)), 0, payload, 11, 4);
                    System.arraycopy(DebugLogger.intToBytes(secondOffsetSeconds), 0, payload, 15, 4);
                    System.arraycopy(cityBytes, 0, payload, 19, cityBytes.length);
                    packet = DebugLogger.buildPacket(-69, payload);
                }
                helper.sendRaw(packet);
                bridge.cancelTimeout("sendWorldClock");
                return;
            }
            case 10: {
                TransferHelper helper = bridge.session;
                byte clockId = (byte) WatchSession.getIntArg(call, "", 0);
                // sendCommand receives the opcode, the payload, the helper, the session and the
                // method name, the same name that other branches pass to cancelTimeout.
                CommandSender.sendCommand(-69, new byte[]{0, 3, clockId}, helper, bridge, "deleteWorldClock");
                return;
            }
            // Each element must be an Integer and keeps only its low byte, so ids [1, 2] give the
            // payload {0, 4, 1, 2}. A null or empty list builds no payload, but the send and
            // cancelTimeout still run.
            case 11: {
                List list = (List) call.argument("ids");
                if (list == null) {
                    list = new ArrayList<>();
                }
                int size = list.size();
                byte[] ids = new byte[size];
                for (int index = 0; index < list.size(); index++) {
                    ids[index] = ((Integer) list.get(index)).byteValue();
                }
                TransferHelper helper = bridge.session;
                byte[] packet;
                if (DebugLogger.isEmpty(ids)) {
                    packet = null;
                } else {
                    byte[] payload = new byte[size + 2];
                    payload[0] = 0;
                    payload[1] = 4;
                    System.arraycopy(ids, 0, payload, 2, size);
                    packet = DebugLogger.buildPacket(-69, payload);
                }
                helper.sendRaw(packet);
                bridge.cancelTimeout("resetWorldClockList");
                return;
            }
            // Sends the fixed byte 2 and the low byte of the day.
            case 12: {
                TransferHelper helper = bridge.session;
                int day = WatchSession.getIntArg(call, "day", 0);
                helper.sendRaw(DebugLogger.buildPacket(-107, new byte[]{2, (byte) day}));
                return;
            }
            case 13: {
                TransferHelper helper = bridge.session;
                int day = WatchSession.getIntArg(call, "day", 0);
                int index = WatchSession.getIntArg(call, "index", 0);
                // After the fixed 2 and the day, the two bytes from shortToBytes go out in swapped
                // order, element 1 before element 0.
                byte[] indexBytes = DebugLogger.shortToBytes(index);
                helper.sendRaw(DebugLogger.buildPacket(-107, new byte[]{2, (byte) day, indexBytes[1], indexBytes[0]}));
                return;
            }
            // Unlike case 1, the interval is not clamped, so 0 is sent as 0 and -1 as the byte
            // 0xFF.
            case 14: {
                TransferHelper helper = bridge.session;
                int interval = WatchSession.getIntArg(call, "interval", 6);
                helper.sendRaw(DebugLogger.buildPacket(-107, new byte[]{1, (byte) interval}));
                return;
            }
            case 15: {
                TransferHelper helper = bridge.session;
                byte type = (byte) WatchSession.getIntArg(call, "type", 0);
                CommandSender.sendCommand(26, new byte[]{type}, helper, bridge, "sendMetricSystem");
                return;
            }
            case 16: {
                TransferHelper helper = bridge.session;
                // The day argument is first passed through WatchSession.levelAt, and dayByte then
                // turns the result into the third payload byte.
                int day = WatchSession.levelAt(WatchSession.getIntArg(call, "day", 0));
                helper.sendRaw(DebugLogger.buildPacket(-71, new byte[]{26, 3, CommandSender.dayByte(day)}));
                return;
            }
            case 17: {
                TransferHelper helper = bridge.session;
                // A missing enable argument defaults to true and sends 1.
                int enable = WatchSession.getBoolArg(call, "enable", true) ? 1 : 0;
                CommandSender.sendCommand(-69, new byte[]{8, 1, (byte) enable}, helper, bridge, "enableSos");
                return;
            }
            case 18: {
                TransferHelper helper = bridge.session;
                int enable = WatchSession.getBoolArg(call, "enable", true) ? 1 : 0;
                CommandSender.sendCommand(29, new byte[]{(byte) enable}, helper, bridge, "sendSedentaryReminder");
                return;
            }
            case 19: {
                TransferHelper helper = bridge.session;
                // Each value keeps only its low byte, so a step count of 200 goes out as the bit
                // pattern 0xC8. The defaults are 60, 100, 8 and 22.
                byte period = (byte) WatchSession.getIntArg(call, "period", 60);
                byte steps = (byte) WatchSession.getIntArg(call, "steps", 100);
                byte startHour = (byte) WatchSession.getIntArg(call, "startHour", 8);
                byte endHour = (byte) WatchSession.getIntArg(call, "endHour", 22);
                CommandSender.sendCommand(115, new byte[]{period, steps, startHour, endHour}, helper, bridge, "sendSedentaryReminderPeriod");
                return;
            }
            case 20: {
                TransferHelper helper = bridge.session;
                int enable = WatchSession.getBoolArg(call, "enable", true) ? 1 : 0;
                int startHour = WatchSession.getIntArg(call, "startHour", 8);
                int startMinute = WatchSession.getIntArg(call, "startMinute", 0);
                int count = WatchSession.getIntArg(call, "count", 8);
                int period = WatchSession.getIntArg(call, "period", 60);
                // The payload has seven bytes: a leading 1, then enable, start hour, start minute,
                // count, period and a trailing 0.
                CommandSender.sendCommand(119, new byte[]{1, (byte) enable, (byte) startHour, (byte) startMinute, (byte) count, (byte) period, (byte) 0}, helper, bridge,
                        "sendDrinkWaterReminder");
                return;
            }
            case 21: {
                TransferHelper helper = bridge.session;
                int enable = WatchSession.getBoolArg(call, "enable", true) ? 1 : 0;
                int startHour = WatchSession.getIntArg(call, "startHour", 8);
                int startMinute = WatchSession.getIntArg(call, "startMinute", 0);
                int count = WatchSession.getIntArg(call, "count", 8);
                int period = WatchSession.getIntArg(call, "period", 60);
                // Uses the same fields and defaults as the drink-water branch, but is led by 3 and
                // has no trailing 0, so the payload is six bytes.
                CommandSender.sendCommand(119, new byte[]{3, (byte) enable, (byte) startHour, (byte) startMinute, (byte) count, (byte) period}, helper, bridge,
                        "sendHandWashingReminder");
                return;
            }
            case 22: {
                TransferHelper helper = bridge.session;
                // A missing brightness defaults to 3 and is sent as its low byte.
                int brightness = WatchSession.getIntArg(call, "brightness", 3);
                CommandSender.sendCommand(127, new byte[]{(byte) brightness}, helper, bridge, "sendBrightness");
                return;
            }
            case 23: {
                TransferHelper helper = bridge.session;
                byte type = (byte) WatchSession.getIntArg(call, "type", 0);
                CommandSender.sendCommand(27, new byte[]{type}, helper, bridge, "sendDeviceLanguage");
                return;
            }
            case 24: {
                TransferHelper helper = bridge.session;
                // A missing value defaults to 10 seconds and is sent as one byte.
                int seconds = WatchSession.getIntArg(call, "seconds", 10);
                CommandSender.sendCommand(125, new byte[]{(byte) seconds}, helper, bridge, "sendDisplayTime");
                return;
            }
            case 25: {
                TransferHelper helper = bridge.session;
                byte type = (byte) WatchSession.getIntArg(call, "type", 1);
                CommandSender.sendCommand(23, new byte[]{type}, helper, bridge, "sendTimeSystem");
                return;
            }
            case 26: {
                TransferHelper helper = bridge.session;
                // dayCode is computed once and used by both packets, which go out in order.
                int day = WatchSession.levelAt(WatchSession.getIntArg(call, "day", 0));
                byte dayCode = CommandSender.dayByte(day);
                // The first packet is built only when dayCode is at most 2, and null is passed
                // otherwise. The second packet, {0, dayCode}, is built for every day.
                helper.sendRaw(dayCode <= 2 ? DebugLogger.buildPacket(51, new byte[]{dayCode}) : null);
                helper.sendRaw(DebugLogger.buildPacket(-74, new byte[]{0, dayCode}));
                return;
            }
            case 27: {
                TransferHelper helper = bridge.session;
                int enable = WatchSession.getBoolArg(call, "enable", true) ? 1 : 0;
                CommandSender.sendCommand(24, new byte[]{(byte) enable}, helper, bridge, "sendQuickView");
                return;
            }
            case 28: {
                TransferHelper helper = bridge.session;
                // The defaults, 22:00 to 06:00, cross midnight. The four values go out as start
                // hour, start minute, end hour and end minute.
                int startHour = WatchSession.getIntArg(call, "startHour", 22);
                int startMinute = WatchSession.getIntArg(call, "startMinute", 0);
                int endHour = WatchSession.getIntArg(call, "endHour", 6);
                int endMinute = WatchSession.getIntArg(call, "endMinute", 0);
                CommandSender.sendCommand(113, new byte[]{(byte) startHour, (byte) startMinute, (byte) endHour, (byte) endMinute}, helper, bridge,
                        "sendDoNotDistrubTime");
                return;
            }
            // Maps MEDIUM to 2 and STRONG to 3, and a missing argument defaults to MEDIUM. A name
            // that matches none of the checks throws before sending.
            default: {
                TransferHelper helper = bridge.session;
                String strength = WatchSession.getStringArg(call, "strength", "MEDIUM");
                if (strength == null) {
                    throw new NullPointerException("Name is null");
                }
                int level;
                if (strength.equals("")) {
                    level = 1;
                } else if (strength.equals("MEDIUM")) {
                    level = 2;
                } else {
                    if (!strength.equals("STRONG")) {
                        throw new IllegalArgumentException("No enum constant com.crrepa.ble.conn.type.CRPVibrationStrength." + strength);
                    }
                    level = 3;
                }
                // The payload is a fixed 0 followed by the level.
                CommandSender.sendCommand(-72, new byte[]{0, (byte) level}, helper, bridge, "sendVibrationStrength");
            }
        }
    }
}
