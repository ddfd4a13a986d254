package flags;

/** The watch's reported feature switches. */
public final class DeviceFlags {
    public static final FlagState state = new FlagState();

    private DeviceFlags() {
    }
}
