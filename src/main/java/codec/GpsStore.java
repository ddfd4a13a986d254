package codec;

import java.util.HashMap;
import java.util.List;

/** GPS tracks read from the watch, by start time in seconds. */
public final class GpsStore {
    public static final HashMap<Integer, List> tracks = new HashMap<>();

    private GpsStore() {
    }

    // A coordinate travels as a signed 32-bit count of millionths of a degree.
    public static double toCoordinate(long raw) {
        return (int) raw / 1E06;
    }
}
