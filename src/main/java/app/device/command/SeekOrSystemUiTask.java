/*
 * Runs one of two actions chosen by kind. Kind 0 treats the target as a session and seeks its
 * media player to the value. Any other kind treats the target as a system UI listener and the
 * value as visibility flags, and sends SystemChrome.systemUIChange over the Flutter platform
 * channel.
 */
package app.device.command;

import android.media.MediaPlayer;
import android.view.View;

import scan.ScanAnswer;

import app.transfer.TransferHelper;
import io.flutter.plugin.platform.PlatformPlugin;
import io.flutter.plugin.platform.SystemUiVisibilityListener;

import java.util.Arrays;
import java.util.List;

public final class SeekOrSystemUiTask implements Runnable {
   private final int kind;
   private final Object target;
   private final int value;

   public SeekOrSystemUiTask(Object target, int value, int kind) {
      this.kind = kind;
      this.target = target;
      this.value = value;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            int position = this.value;
            WatchSession bridge = (WatchSession) this.target;
            MediaPlayer player = bridge.siaranPlayer;
            // With no player attached the seek is skipped.
            if (player != null) {
               try {
                  // Negative positions are clamped, so -500 seeks to 0; any Throwable from seekTo
                  // is swallowed, so the task never throws.
                  player.seekTo(Math.max(0, position));
               } catch (Throwable e) {
               }
            }
            break;
         }
         default: {
            int visibility = this.value;
            SystemUiVisibilityListener listener = (SystemUiVisibilityListener) this.target;
            boolean fullscreen;
            // Only the fullscreen bit is tested; the other flags in the value are ignored.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
               fullscreen = false;
            } else {
               fullscreen = true;
            }
            PlatformPlugin plugin = listener.plugin;
            TransferHelper channel;
            List arguments;
            // The argument is the inverse of fullscreen: the fullscreen flag set sends [false],
            // clear sends [true].
            if (fullscreen) {
               ScanAnswer platformChannel = plugin.platformChannel;
               Boolean[] values = new Boolean[1];
               values[0] = false;
               arguments = Arrays.asList(values);
               channel = (TransferHelper) platformChannel.target;
               // A null callback means any reply from the channel is not handled.
               channel.invokeMethod("SystemChrome.systemUIChange", arguments, null);
            } else {
               ScanAnswer platformChannel = plugin.platformChannel;
               Boolean[] values = new Boolean[1];
               values[0] = true;
               arguments = Arrays.asList(values);
               channel = (TransferHelper) platformChannel.target;
               channel.invokeMethod("SystemChrome.systemUIChange", arguments, null);
            }
         }
      }
   }
}
