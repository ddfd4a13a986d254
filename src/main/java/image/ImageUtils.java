package image;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import util.DebugLogger;

/**
 * Image helpers for the watch-face transfers.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** An RGB888 colour (0xRRGGBB, alpha ignored) as the watch's RGB565 value. */
    public static int toRgb565(int rgb) {
        return (rgb >> 8 & 0xf800) | (rgb >> 5 & 0x07e0) | (rgb >> 3 & 0x001f);
    }

    /** Writes the bitmap as a PNG file; a write error is logged and leaves the file incomplete. */
    public static void saveBitmap(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            DebugLogger.error("saveBitmap " + file + ": " + e.getMessage());
        }
    }
}
