package muslim;

/**
 * The day's prayer times in order; index is the prayer's slot in the watch's notification flags.
 */
public enum PrayerTime {
    FAJR(0),
    SUNRISE(1),
    DHUHR(2),
    ASR(3),
    MAGHRIB(4),
    ISHA(5);

    public final int index;

    PrayerTime(int index) {
        this.index = index;
    }
}
