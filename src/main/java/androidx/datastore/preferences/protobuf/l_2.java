package androidx.datastore.preferences.protobuf;

/** The watch's device info (0xBA type 0): firmware type, MCU platform, chip id and feature bits. */
public final class l_2 {
    public String firmwareType;
    public int mcuPlatform;
    public int chipId;
    public int feature;
}
