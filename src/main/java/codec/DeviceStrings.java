package codec;

import java.util.ArrayList;

/** Text items the watch sends in its status command (0xB7 type 12). */
public final class DeviceStrings {
    public static final ArrayList<String> values = new ArrayList<>();

    private DeviceStrings() {
    }
}
