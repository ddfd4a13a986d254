/*
 * Immutable alarm record: id, hour, minute, repeat mode and enabled flag are fixed by the
 * constructor, plus a mutable date; toString joins them into one line.
 */
package watch.data;

import java.io.File;
import java.util.Date;

public final class Alarm {

    public final int alarmId;

    public final int hour;

    public final int minute;

    public final int repeatMode;

    public final boolean enable;
    /**
     * The constructor does not set this, so it stays null until assigned, and toString leaves it
     * out.
     */
    public Date date;

    public Alarm(boolean enable, int alarmId, int hour, int minute, int repeatMode) {
        this.alarmId = alarmId;
        this.hour = hour;
        this.minute = minute;
        this.repeatMode = repeatMode;
        this.enable = enable;
    }

    @Override
    public String toString() {
        // The platform file separator divides the parts, so the text differs between systems.
        // Minutes are not zero-padded, so 7 and 5 print as 7:5.
        String separator = File.separator;
        return "ID: " +
                this.alarmId +
                separator +
                "time: " +
                this.hour +
                ":" +
                this.minute +
                separator +
                "repeatMode: " +
                this.repeatMode +
                separator +
                "enable: " +
                this.enable;
    }
}
