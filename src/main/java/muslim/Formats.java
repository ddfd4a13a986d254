package muslim;

/** Codes of the watch's prayer and watch-face replies, as ints numbered from 1 (0 = none). */
public final class Formats {
    private Formats() {
    }

    // 1 Shafi'i, 2 Hanafi: the asr calculation types sendMuslimPrayerCalculationType takes.
    public static String juristicName(int type) {
        return type == 1 ? "SHAFII" : type == 2 ? "HANAFI" : "null";
    }

    // Wire codes 0, 1, 2 are the normal, photo and video watch faces: 1, 2, 3.
    public static int screenType(byte code) {
        return code >= 0 && code <= 2 ? code + 1 : 0;
    }
}
