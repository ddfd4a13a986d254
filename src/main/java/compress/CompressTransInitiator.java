package compress;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import background.BackgroundTransInitiator;
import image.ImageUtils;

/**
 * The background uploads that send the image's own pixels, as RGB565 (2 bytes per pixel, most
 * significant first, rows top to bottom). kind: 0 RGB_LINE, 1 BLUETRUM, 2 ORIGINAL, 3 AVATAR,
 * 4 LZO, 5 RTK_8773. RGB_LINE encodes each row as runs of {count 1..255, colour hi, colour lo};
 * LZO wraps the pixels in an LZO1X stream of stored literals (one literal run and the end marker
 * 0x11 0x00 0x00), which any LZO1X decoder reads back; the others send the pixels as they are.
 */
public final class CompressTransInitiator extends BackgroundTransInitiator {
    // The watch's compression code for each kind (wire byte of the layout reply: 0 LZO, 1 RGB_LINE,
    // 3 BLUETRUM, 4 RTK_8773, 0xFE uncompressed, 0xFF original).
    private static final int[] FILE_TYPES = {1, 3, 0xff, 0xfe, 0, 4};

    public final int kind;

    public CompressTransInitiator(int kind) {
        this.kind = kind;
    }

    @Override
    protected int fileType() {
        return FILE_TYPES[kind];
    }

    @Override
    protected byte[] encode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (kind == 0) {
            for (int row = 0; row < height; row++) {
                int x = 0;
                while (x < width) {
                    int colour = ImageUtils.toRgb565(pixels[row * width + x]);
                    int run = 1;
                    while (x + run < width && run < 255 && ImageUtils.toRgb565(pixels[row * width + x + run]) == colour) {
                        run++;
                    }
                    out.write(run);
                    out.write(colour >> 8);
                    out.write(colour);
                    x += run;
                }
            }
            return out.toByteArray();
        }
        for (int pixel : pixels) {
            int colour = ImageUtils.toRgb565(pixel);
            out.write(colour >> 8);
            out.write(colour);
        }
        byte[] raw = out.toByteArray();
        return kind == 4 ? storedLzo(raw) : raw;
    }

    private static byte[] storedLzo(byte[] literals) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = literals.length;
        if (count <= 238) {
            out.write(count + 17);
        } else {
            // Instruction 0: the run length is 18 + 255 per following zero byte + the first non-zero byte.
            out.write(0);
            int rest = count - 18;
            while (rest > 255) {
                out.write(0);
                rest -= 255;
            }
            out.write(rest);
        }
        out.write(literals, 0, count);
        out.write(0x11);
        out.write(0);
        out.write(0);
        return out.toByteArray();
    }
}
