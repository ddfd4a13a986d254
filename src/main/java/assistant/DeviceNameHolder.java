package assistant;

/** The name the watch reports for itself (0x5A type 0). */
public final class DeviceNameHolder {
    public static final DeviceNameHolder instance = new DeviceNameHolder();

    public String name;

    public void set(String text) {
        this.name = text;
    }
}
