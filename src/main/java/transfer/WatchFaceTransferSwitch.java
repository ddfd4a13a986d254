package transfer;

/**
 * Switch tables for the watch-face transfer (enums kept as ints, value = ordinal + 1).
 * transferType: the transfer type (1 ORIGINAL, 2 LZO, 3 RGB_LINE, 4 AVATAR, 5 LORDANIX, 6 BLUETRUM,
 * 7 RTK_8773, 8 JIELI) -> its case, in the same order. compression: the compression
 * (CommandSender.typeName: 1 LZO, 2 RGB_LINE, 3 LORDANIX, 4 BLUETRUM, 5 RTK_8773, 6 JIELI, 7 AVATAR,
 * 8 UNCOMPRESSED, 9 ORIGINAL) -> case 1..6 for LZO..JIELI, 0 for the ones sent as ORIGINAL.
 */
public final class WatchFaceTransferSwitch {
    public static final int[] transferType = {1, 2, 3, 4, 5, 6, 7, 8};
    public static final int[] compression = {1, 2, 3, 4, 5, 6, 0, 0, 0};

    private WatchFaceTransferSwitch() {
    }
}
