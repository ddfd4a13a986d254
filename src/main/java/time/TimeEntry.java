/*
 * Holds an hour and a minute and prints them zero-padded as HH:MM, so 7 and 5 give 07:05.
 */
package time;

import java.util.Locale;

/** A time of day. */
public final class TimeEntry {
    public final int hour;
    public final int minute;

    public TimeEntry(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%02d:%02d", hour, minute);
    }
}
