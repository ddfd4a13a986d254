// Stands in for the Jieli watch-face transfer starter of the watch vendor's SDK (not obtainable):
// it sends each image as a PNG file over the app's own watch file transfer.
package vendor;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import background.BackgroundTransInitiator;

public final class JieliTransInitiator extends BackgroundTransInitiator {
    @Override
    protected int fileType() {
        return 5;
    }

    @Override
    protected byte[] encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
