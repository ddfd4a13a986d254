// Stands in for the SiFli (Lordanix) watch-face transfer starter of the watch vendor's SDK (not
// obtainable): it sends the image as a PNG file over the app's own watch file transfer, in packages
// of at most packetSize bytes (capped to what one frame carries), and lets its monitor report the
// Lordanix library's progress broadcasts.
package vendor;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import background.BackgroundTransInitiator;
import lordanix.WatchFaceMonitor;

public final class SifliTransInitiator extends BackgroundTransInitiator {
    public WatchFaceMonitor watchFaceMonitor;
    public int packetSize;

    @Override
    protected int fileType() {
        return 2;
    }

    @Override
    protected byte[] encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Override
    public void startTransfer() {
        if (watchFaceMonitor != null) {
            watchFaceMonitor.initiator = this;
        }
        packageLength = Math.min(packetSize, 480);
        super.startTransfer();
    }
}
