package app.worker;

import app.device.command.WatchSession;
import app.device.protocol.PacketQueue;
import app.transfer.TransferHelper;
import util.DebugLogger;

import java.util.List;

/**
 * Small helpers shared by the watch commands, the reply dispatcher and the watch data beans:
 * sending a command frame, the watch's day, heart-rate and compression codes with their names,
 * and the tails of the beans' toString texts.
 *
 * Enum-like values are ints numbered from 1 in declaration order, 0 meaning none.
 */
public final class CommandSender {
    // History days: day type n is n - 1 days ago, which is also its code on the wire.
    private static final String[] DAY_NAMES = {
            "TODAY", "YESTERDAY", "DAYS_AGO_2", "DAYS_AGO_3", "DAYS_AGO_4", "DAYS_AGO_5", "DAYS_AGO_6"};
    private static final String[] HEART_RATE_TYPES = {"FIRST_HEART_RATE", "SECOND_HEART_RATE", "THIRD_HEART_RATE"};
    // Picture compression of a watch face background: 1-6 are the wire codes 0-5, 7 has no code,
    // 8 is 0xFE (raw pixels) and 9 is 0xFF, also used when the watch reports none.
    private static final String[] COMPRESSION_NAMES = {
            "LZO", "RGB_LINE", "LORDANIX", "BLUETRUM", "RTK_8773", "JIELI", "UNCOMPRESSED", "AVATAR", "ORIGINAL"};

    private CommandSender() {
    }

    /**
     * Writes cmd with payload through the session's link and ends the wait for name: a setting
     * gets no reply of its own, so its watchdog is cancelled once the frame is sent.
     */
    public static void sendCommand(int cmd, byte[] payload, TransferHelper helper, WatchSession session, String name) {
        helper.sendRaw(DebugLogger.buildPacket(cmd, payload));
        session.cancelTimeout(name);
    }

    /**
     * Sends cmd as a frame with no payload (queryDeviceBattery 0x12, syncStep 0x10).
     */
    public static void send(byte cmd) {
        PacketQueue.send(0, false, DebugLogger.buildPacket(cmd, null));
    }

    public static void logValue(String label, int value) {
        DebugLogger.info(label + value);
    }

    public static String finishWithValue(StringBuilder builder, int value, char end) {
        return builder.append(value).append(end).toString();
    }

    public static String finishWithList(StringBuilder builder, List list, char end) {
        return builder.append(list).append(end).toString();
    }

    // "width=" 3 " height=" 4 gives "width=3 height=4".
    public static String concatPair(int first, int second, String firstLabel, String secondLabel) {
        return firstLabel + first + secondLabel + second;
    }

    public static StringBuilder prefixedBuilder(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    // Name of a history day type, "null" for none or an unknown one.
    public static String historyDayName(int dayType) {
        return dayType >= 1 && dayType <= DAY_NAMES.length ? DAY_NAMES[dayType - 1] : "null";
    }

    // The category lists only know today and yesterday.
    public static String shortHistoryDayName(int dayType) {
        return dayType == 1 || dayType == 2 ? DAY_NAMES[dayType - 1] : "null";
    }

    /**
     * The day type of a history day name. A null name throws NullPointerException and an unknown
     * one IllegalArgumentException.
     */
    public static int parseDay(String name) {
        return indexOf(DAY_NAMES, name, "history day") + 1;
    }

    // A wire day code (days ago) to its day type; 0 when there is none.
    public static int toDayType(byte code) {
        return code >= 0 && code < DAY_NAMES.length ? code + 1 : 0;
    }

    // How many days ago a day type is; this is its code on the wire. Day type 0 has none.
    public static byte dayOffset(int dayType) {
        if (dayType == 0) {
            throw new NullPointerException("day type is null");
        }
        return (byte) (dayType - 1);
    }

    // The same day code under the names other callers use.
    public static byte encodeLevel(int dayType) {
        return dayOffset(dayType);
    }

    public static byte dayByte(int dayType) {
        return dayOffset(dayType);
    }

    public static int parseHeartRateType(String name) {
        return indexOf(HEART_RATE_TYPES, name, "heart rate type") + 1;
    }

    // First, second and third series go out as 0x00, 0x10 and 0x20, the high nibble of the reply's type byte.
    public static byte heartRateTypeByte(int type) {
        return (byte) ((type - 1) << 4);
    }

    public static String typeName(int compression) {
        return compression >= 1 && compression <= COMPRESSION_NAMES.length ? COMPRESSION_NAMES[compression - 1] : "null";
    }

    public static int parseCompression(String name) {
        return indexOf(COMPRESSION_NAMES, name, "compression") + 1;
    }

    // Water intake: 1 is a drink other than water, 2 water.
    public static String intakeTypeName(int type) {
        return type == 1 ? "OTHER" : type == 2 ? "WATER" : "null";
    }

    public static String watchFaceTypeName(int type) {
        return type == 1 ? "NORMAL" : type == 2 ? "PHOTO" : type == 3 ? "VIDEO" : "null";
    }

    public static String displayModeName(int mode) {
        return mode == 1 ? "FIXED" : mode == 2 ? "CAROUSEL" : mode == 3 ? "RANDOM" : "null";
    }

    private static int indexOf(String[] names, String name, String what) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No " + what + " named " + name);
    }
}
