package series;

import java.util.ArrayList;
import java.util.List;

import app.transfer.TransferHelper;

/**
 * A health series as the watch's packets arrive. kind 13, temperature: timingValues (48 half-hour
 * values of the timing measurement, float[]) and historyValues (one value a minute). kind 8, blood
 * oxygen: todayValues, yesterdayValues and historyValues, filled by the dispatcher.
 */
public final class TemperatureBuffer {
    public final int kind;
    public Object timingValues;
    public Object historyValues;
    public Object todayValues;
    public Object yesterdayValues;

    public TemperatureBuffer(int kind) {
        this.kind = kind;
        if (kind == 13) {
            timingValues = new float[48];
            historyValues = new ArrayList<>();
        }
    }

    // Tenths of a degree, least significant byte first: 0x6D 0x01 is 36.5.
    public static float parseValue(byte[] data) {
        return (data[0] & 0xff | (data[1] & 0xff) << 8) / 10.0F;
    }

    // The values of one blood-oxygen packet: byte 0 is the packet index, the others the readings.
    public static ArrayList<Integer> parseValues(byte[] data) {
        ArrayList<Integer> values = new ArrayList<>();
        for (int i = 1; i < data.length; i++) {
            values.add(data[i] & 0xff);
        }
        return values;
    }

    // A copy of a today series with the slots after the current one cleared.
    public static List resample(int interval, List values) {
        ArrayList copy = new ArrayList(values);
        TransferHelper.clearAfterNow(interval, copy);
        return copy;
    }
}
