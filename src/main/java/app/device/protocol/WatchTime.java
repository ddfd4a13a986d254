package app.device.protocol;

import java.util.TimeZone;

/**
 * The watch keeps the phone's wall-clock time as if it were GMT+8 (see the time sync, which sends
 * it that way), so its timestamps are shifted back here into real time.
 */
public final class WatchTime {
    private WatchTime() {
    }

    public static long toLocalTime(long deviceMs) {
        return deviceMs + 8 * 3600000L - TimeZone.getDefault().getOffset(deviceMs);
    }
}
