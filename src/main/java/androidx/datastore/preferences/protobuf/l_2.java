package androidx.datastore.preferences.protobuf;

/**
 * The watch's device info (0xBA type 0) under the renamed name the dispatcher uses: e firmware
 * type, b MCU platform, c chip id, d feature bits.
 */
public final class l_2 {
    public Object e;
    public int b;
    public int c;
    public int d;
}
