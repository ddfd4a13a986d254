package app.device.command;

import android.media.MediaPlayer;

import scan.ScanAnswer;

import app.transfer.TransferHelper;
import io.flutter.plugin.platform.PlatformPlugin;
import io.flutter.plugin.platform.SystemUiVisibilityListener;

import java.util.Arrays;
import java.util.List;

public final class SeekOrSystemUiTask implements Runnable {
   private final int kind;
   private final Object target;
   private final int flags;

   public SeekOrSystemUiTask(Object target, int flags, int kind) {
      this.kind = kind;
      this.target = target;
      this.flags = flags;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            int position = this.flags;
            WatchSession bridge = (WatchSession) this.target;
            MediaPlayer player = bridge.siaranPlayer;
            if (player != null) {
               try {
                  player.seekTo(Math.max(0, position));
               } catch (Throwable e) {
               }
            }
            break;
         }
         default: {
            int visibility = this.flags;
            SystemUiVisibilityListener listener = (SystemUiVisibilityListener) this.target;
            boolean flagSet;
            if ((visibility & 4) == 0) {
               flagSet = false;
            } else {
               flagSet = true;
            }
            PlatformPlugin plugin = listener.plugin;
            TransferHelper channel;
            List arguments;
            if (flagSet) {
               ScanAnswer platformChannel = plugin.platformChannel;
               Boolean[] values = new Boolean[1];
               values[0] = false;
               arguments = Arrays.asList(values);
               channel = (TransferHelper) platformChannel.target;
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
