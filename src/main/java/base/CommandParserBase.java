package base;

import java.util.Calendar;

import util.DebugLogger;

/** Base of the watch reply parser: the one-byte request frame and the local day arithmetic its series use. */
public abstract class CommandParserBase {

    // A frame whose payload is the single byte arg.
    public static byte[] buildRequest(byte cmd, byte arg) {
        return DebugLogger.buildPacket(cmd, new byte[]{arg});
    }

    // Local midnight of today plus dayOffset days, in ms.
    public static long dayStart(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar.getTimeInMillis();
    }

    // Minutes since local midnight.
    public static int minutesOfDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}
