package app.device.command;

import android.media.MediaPlayer;
import android.view.View;

import scan.ScanAnswer;

import app.transfer.TransferHelper;
import io.flutter.plugin.platform.c_2;
import io.flutter.plugin.platform.d_2;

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
            if (player != null) {
               try {
                  player.seekTo(Math.max(0, position));
               } catch (Throwable e) {
               }
            }
            break;
         }
         default: {
            int visibility = this.value;
            c_2 listener = (c_2) this.target;
            boolean fullscreen;
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
               fullscreen = false;
            } else {
               fullscreen = true;
            }
            d_2 plugin = listener.b;
            TransferHelper channel;
            List arguments;
            if (fullscreen) {
               ScanAnswer platformChannel = plugin.b;
               Boolean[] values = new Boolean[1];
               values[0] = false;
               arguments = Arrays.asList(values);
               channel = (TransferHelper) platformChannel.target;
               channel.invokeMethod("SystemChrome.systemUIChange", arguments, null);
            } else {
               ScanAnswer platformChannel = plugin.b;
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
