package app.device.command;

import android.text.TextUtils;

import app.transfer.TransferHelper;
import app.worker.CommandSender;
import codes.DayCodeMapper;
import frames.FrameBuilder;
import packets.PacketUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class DeviceSettingTask implements CommandTask {

    private final int kind;
    private final WatchBridge connection;
    private final q4.m params;

    public DeviceSettingTask(WatchBridge connection, q4.m params, int kind) {
        this.kind = kind;
        this.connection = connection;
        this.params = params;
    }

    @Override
    public final void run() {
        q4.m call = this.params;
        WatchBridge bridge = this.connection;

        switch (this.kind) {
            case 0: {
                TransferHelper helper = bridge.transferHelper;
                String day = WatchBridge.stringArg(call, "day", "TODAY");
                if (day == null) {
                    throw new NullPointerException("Name is null");
                }
                int timeType;
                if (day.equals("TODAY")) {
                    timeType = 1;
                } else {
                    if (!day.equals("YESTERDAY")) {
                        throw new IllegalArgumentException("No enum constant com.crrepa.ble.conn.type.CRPBloodOxygenTimeType." + day);
                    }
                    timeType = 2;
                }
                int code = timeType == 2 ? 4 : 0;
                helper.writePacket(PacketUtils.build(60, new byte[]{(byte) code}));
                return;
            }
            case 1: {
                TransferHelper helper = bridge.transferHelper;
                int interval = WatchBridge.intArg(call, "interval", 6);
                byte value = (byte) (interval <= 0 ? 0 : interval);
                helper.writePacket(PacketUtils.build(126, new byte[]{value}));
                return;
            }
            case 2: {
                TransferHelper helper = bridge.transferHelper;
                String day = WatchBridge.stringArg(call, "day", "TODAY");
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
                    code = 12 <= calendar.get(Calendar.HOUR_OF_DAY) ? 2 : 1;
                } else {
                    code = 0;
                }
                helper.writePacket(PacketUtils.build(59, new byte[]{4, (byte) code}));
                return;
            }
            case 3: {
                TransferHelper helper = bridge.transferHelper;
                String day = WatchBridge.stringArg(call, "day", "TODAY");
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
                helper.writePacket(PacketUtils.build(-71, new byte[]{17, 3, (byte) DayCodeMapper.map(stressDate)}));
                return;
            }
            case 4: {
                TransferHelper helper = bridge.transferHelper;
                String day = WatchBridge.stringArg(call, "day", "TODAY");
                // Falls back to today when the day cannot be parsed
                int dayType = 1;
                try {
                    dayType = CommandSender.parseDay(day);
                } catch (Throwable e) {
                }
                helper.writePacket(FrameBuilder.frame((byte) 89, dayType == 2 ? (byte) 2 : (byte) 0));
                return;
            }
            case 5: {
                TransferHelper helper = bridge.transferHelper;
                String day = WatchBridge.stringArg(call, "day", "TODAY");
                int dayType = 1;
                try {
                    dayType = CommandSender.parseDay(day);
                } catch (Throwable e) {
                }
                helper.writePacket(FrameBuilder.frame((byte) 92, dayType == 2 ? (byte) 2 : (byte) 0));
                return;
            }
            case 6: {
                TransferHelper helper = bridge.transferHelper;
                String day = WatchBridge.stringArg(call, "day", "TODAY");
                int dayType = 1;
                try {
                    dayType = CommandSender.parseDay(day);
                } catch (Throwable e) {
                }
                helper.writePacket(FrameBuilder.frame((byte) 93, dayType == 2 ? (byte) 2 : (byte) 0));
                return;
            }
            case 7: {
                TransferHelper helper = bridge.transferHelper;
                String type = WatchBridge.stringArg(call, "type", "FIRST_HEART_RATE");
                int heartRateType = 1;
                try {
                    heartRateType = CommandSender.parseHeartRateType(type);
                } catch (Throwable e) {
                }
                helper.writePacket(PacketUtils.build(52, new byte[]{CommandSender.heartRateTypeByte(heartRateType)}));
                return;
            }
            case 8: {
                TransferHelper helper = bridge.transferHelper;
                byte clockId = (byte) WatchBridge.intArg(call, "", 0);
                helper.writePacket(PacketUtils.build(-69, new byte[]{0, 1, clockId}));
                return;
            }
            case 9: {
                byte clockId = (byte) WatchBridge.intArg(call, "", 0);
                String city = (String) call.a("city");
                if (city == null) {
                    city = "";
                }
                int offsetSeconds = WatchBridge.intArg(call, "timezoneMinutes", 0) * 60;
                Double latitudeArg = (Double) call.a("latitude");
                double longitude = 0.0;
                double latitude = latitudeArg == null ? 0.0 : latitudeArg.doubleValue();
                Double longitudeArg = (Double) call.a("longitude");
                if (longitudeArg != null) {
                    longitude = longitudeArg;
                }
                int secondOffsetSeconds = WatchBridge.intArg(call, "", 0) * 60;
                TransferHelper helper = bridge.transferHelper;
                byte[] packet;
                if (TextUtils.isEmpty(city)) {
                    packet = null;
                } else {
                    byte[] cityBytes = PacketUtils.encodeTruncated(city, 40, StandardCharsets.UTF_8);
                    byte[] payload = new byte[cityBytes.length + 19];
                    payload[0] = 0;
                    payload[1] = 2;
                    payload[2] = clockId;
                    System.arraycopy(PacketUtils.intToBytes(offsetSeconds), 0, payload, 3, 4);
                    System.arraycopy(PacketUtils.longToBytes((long) (longitude * 1E06)), 0, payload, 7, 4);
                    System.arraycopy(PacketUtils.longToBytes((long) (latitude * 1E06)), 0, payload, 11, 4);
                    System.arraycopy(PacketUtils.intToBytes(secondOffsetSeconds), 0, payload, 15, 4);
                    System.arraycopy(cityBytes, 0, payload, 19, cityBytes.length);
                    packet = PacketUtils.build(-69, payload);
                }
                helper.writePacket(packet);
                bridge.onCommandSent("sendWorldClock");
                return;
            }
            case 10: {
                TransferHelper helper = bridge.transferHelper;
                byte clockId = (byte) WatchBridge.intArg(call, "", 0);
                CommandSender.sendCommand(-69, new byte[]{0, 3, clockId}, helper, bridge, "deleteWorldClock");
                return;
            }
            case 11: {
                List list = (List) call.a("ids");
                if (list == null) {
                    list = new ArrayList<>();
                }
                int size = list.size();
                byte[] ids = new byte[size];
                for (int index = 0; index < list.size(); index++) {
                    ids[index] = ((Integer) list.get(index)).byteValue();
                }
                TransferHelper helper = bridge.transferHelper;
                byte[] packet;
                if (PacketUtils.isEmpty(ids)) {
                    packet = null;
                } else {
                    byte[] payload = new byte[size + 2];
                    payload[0] = 0;
                    payload[1] = 4;
                    System.arraycopy(ids, 0, payload, 2, size);
                    packet = PacketUtils.build(-69, payload);
                }
                helper.writePacket(packet);
                bridge.onCommandSent("resetWorldClockList");
                return;
            }
            case 12: {
                TransferHelper helper = bridge.transferHelper;
                int day = WatchBridge.intArg(call, "day", 0);
                helper.writePacket(PacketUtils.build(-107, new byte[]{2, (byte) day}));
                return;
            }
            case 13: {
                TransferHelper helper = bridge.transferHelper;
                int day = WatchBridge.intArg(call, "day", 0);
                int index = WatchBridge.intArg(call, "index", 0);
                byte[] indexBytes = PacketUtils.shortToBytes(index);
                helper.writePacket(PacketUtils.build(-107, new byte[]{2, (byte) day, indexBytes[1], indexBytes[0]}));
                return;
            }
            case 14: {
                TransferHelper helper = bridge.transferHelper;
                int interval = WatchBridge.intArg(call, "interval", 6);
                helper.writePacket(PacketUtils.build(-107, new byte[]{1, (byte) interval}));
                return;
            }
            case 15: {
                TransferHelper helper = bridge.transferHelper;
                byte type = (byte) WatchBridge.intArg(call, "type", 0);
                CommandSender.sendCommand(26, new byte[]{type}, helper, bridge, "sendMetricSystem");
                return;
            }
            case 16: {
                TransferHelper helper = bridge.transferHelper;
                int day = WatchBridge.normalizeDay(WatchBridge.intArg(call, "day", 0));
                helper.writePacket(PacketUtils.build(-71, new byte[]{26, 3, CommandSender.dayByte(day)}));
                return;
            }
            case 17: {
                TransferHelper helper = bridge.transferHelper;
                int enable = WatchBridge.boolArg(call, "enable", true) ? 1 : 0;
                CommandSender.sendCommand(-69, new byte[]{8, 1, (byte) enable}, helper, bridge, "enableSos");
                return;
            }
            case 18: {
                TransferHelper helper = bridge.transferHelper;
                int enable = WatchBridge.boolArg(call, "enable", true) ? 1 : 0;
                CommandSender.sendCommand(29, new byte[]{(byte) enable}, helper, bridge, "sendSedentaryReminder");
                return;
            }
            case 19: {
                TransferHelper helper = bridge.transferHelper;
                byte period = (byte) WatchBridge.intArg(call, "period", 60);
                byte steps = (byte) WatchBridge.intArg(call, "steps", 100);
                byte startHour = (byte) WatchBridge.intArg(call, "startHour", 8);
                byte endHour = (byte) WatchBridge.intArg(call, "endHour", 22);
                CommandSender.sendCommand(115, new byte[]{period, steps, startHour, endHour}, helper, bridge, "sendSedentaryReminderPeriod");
                return;
            }
            case 20: {
                TransferHelper helper = bridge.transferHelper;
                int enable = WatchBridge.boolArg(call, "enable", true) ? 1 : 0;
                int startHour = WatchBridge.intArg(call, "startHour", 8);
                int startMinute = WatchBridge.intArg(call, "startMinute", 0);
                int count = WatchBridge.intArg(call, "count", 8);
                int period = WatchBridge.intArg(call, "period", 60);
                CommandSender.sendCommand(119, new byte[]{1, (byte) enable, (byte) startHour, (byte) startMinute, (byte) count, (byte) period, (byte) 0}, helper, bridge,
                        "sendDrinkWaterReminder");
                return;
            }
            case 21: {
                TransferHelper helper = bridge.transferHelper;
                int enable = WatchBridge.boolArg(call, "enable", true) ? 1 : 0;
                int startHour = WatchBridge.intArg(call, "startHour", 8);
                int startMinute = WatchBridge.intArg(call, "startMinute", 0);
                int count = WatchBridge.intArg(call, "count", 8);
                int period = WatchBridge.intArg(call, "period", 60);
                CommandSender.sendCommand(119, new byte[]{3, (byte) enable, (byte) startHour, (byte) startMinute, (byte) count, (byte) period}, helper, bridge,
                        "sendHandWashingReminder");
                return;
            }
            case 22: {
                TransferHelper helper = bridge.transferHelper;
                int brightness = WatchBridge.intArg(call, "brightness", 3);
                CommandSender.sendCommand(127, new byte[]{(byte) brightness}, helper, bridge, "sendBrightness");
                return;
            }
            case 23: {
                TransferHelper helper = bridge.transferHelper;
                byte type = (byte) WatchBridge.intArg(call, "type", 0);
                CommandSender.sendCommand(27, new byte[]{type}, helper, bridge, "sendDeviceLanguage");
                return;
            }
            case 24: {
                TransferHelper helper = bridge.transferHelper;
                int seconds = WatchBridge.intArg(call, "seconds", 10);
                CommandSender.sendCommand(125, new byte[]{(byte) seconds}, helper, bridge, "sendDisplayTime");
                return;
            }
            case 25: {
                TransferHelper helper = bridge.transferHelper;
                byte type = (byte) WatchBridge.intArg(call, "type", 1);
                CommandSender.sendCommand(23, new byte[]{type}, helper, bridge, "sendTimeSystem");
                return;
            }
            case 26: {
                TransferHelper helper = bridge.transferHelper;
                int day = WatchBridge.normalizeDay(WatchBridge.intArg(call, "day", 0));
                byte dayCode = CommandSender.dayByte(day);
                helper.writePacket(dayCode <= 2 ? PacketUtils.build(51, new byte[]{dayCode}) : null);
                helper.writePacket(PacketUtils.build(-74, new byte[]{0, dayCode}));
                return;
            }
            case 27: {
                TransferHelper helper = bridge.transferHelper;
                int enable = WatchBridge.boolArg(call, "enable", true) ? 1 : 0;
                CommandSender.sendCommand(24, new byte[]{(byte) enable}, helper, bridge, "sendQuickView");
                return;
            }
            case 28: {
                TransferHelper helper = bridge.transferHelper;
                int startHour = WatchBridge.intArg(call, "startHour", 22);
                int startMinute = WatchBridge.intArg(call, "startMinute", 0);
                int endHour = WatchBridge.intArg(call, "endHour", 6);
                int endMinute = WatchBridge.intArg(call, "endMinute", 0);
                CommandSender.sendCommand(113, new byte[]{(byte) startHour, (byte) startMinute, (byte) endHour, (byte) endMinute}, helper, bridge,
                        "sendDoNotDistrubTime");
                return;
            }
            default: {
                TransferHelper helper = bridge.transferHelper;
                String strength = WatchBridge.stringArg(call, "strength", "MEDIUM");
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
                CommandSender.sendCommand(-72, new byte[]{0, (byte) level}, helper, bridge, "sendVibrationStrength");
            }
        }
    }
}
