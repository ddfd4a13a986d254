package watch.data;

import java.util.ArrayList;

/**
 * One day of blood pressure, one IntRange (min = diastolic, max = systolic) per minute from
 * startTime; null entries are minutes without a value.
 */
public final class BloodPressureSeries {
    public final long startTime;
    public final int dayType;
    public final ArrayList<IntRange> values;

    public BloodPressureSeries(long startTime, int dayType, ArrayList<IntRange> values) {
        this.startTime = startTime;
        this.dayType = dayType;
        this.values = values;
    }
}
