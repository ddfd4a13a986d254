package watch.data;

/** The watch's device info (0xBA type 0): firmware type, MCU platform, chip id and feature bits. */
public final class DeviceInfo {
    public String firmwareType;
    public int mcuPlatform;
    public int chipId;
    public int feature;
}
