package app.device.command;

import java.util.HashMap;

public final class ResponseWatchdog implements Runnable {
   private final WatchBridge connection;
   private final String key;
   private final long timeoutMillis;

   public ResponseWatchdog(WatchBridge connection, String key, long timeoutMillis) {
      this.connection = connection;
      this.key = key;
      this.timeoutMillis = timeoutMillis;
   }

   @Override
   public final void run() {
      WatchBridge bridge = this.connection;
      HashMap pending = bridge.pendingTimeouts;
      String name = this.key;
      pending.remove(name);
      StringBuilder message = new StringBuilder("NO_RESPONSE watchdog ");
      message.append(this.timeoutMillis / 1000L);
      message.append("");
      bridge.postEvent(name, message.toString());
   }
}
