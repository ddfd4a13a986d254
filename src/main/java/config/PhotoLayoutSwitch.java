package config;

/**
 * Switch table of sendJieliPhotoWatchFaceLayout, indexed by ordinal. Cases 1 and 2 are layouts
 * the app never builds; the one it builds (ordinal 1) takes the default branch.
 */
public final class PhotoLayoutSwitch {
    public static final int[] ordinalMap = {1, 3, 2};

    private PhotoLayoutSwitch() {
    }
}
