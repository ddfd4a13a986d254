/*
 * Fires when a response wait expires: it drops its key from the session's pending timeouts and
 * reports that key with a NO_RESPONSE message carrying the timeout.
 */
package app.device.command;

import java.util.HashMap;

public final class ResponseWatchdog implements Runnable {
   private final WatchSession session;
   private final String key;
   private final long timeoutMillis;

   public ResponseWatchdog(WatchSession session, String key, long timeoutMillis) {
      this.session = session;
      this.key = key;
      this.timeoutMillis = timeoutMillis;
   }

   @Override
   public final void run() {
      WatchSession bridge = this.session;
      HashMap pending = bridge.pendingTimeouts;
      String name = this.key;
      pending.remove(name);
      StringBuilder message = new StringBuilder("NO_RESPONSE watchdog ");
      // Integer division truncates to whole seconds, so 2500 ms is reported as 2.
      message.append(this.timeoutMillis / 1000L);
      bridge.report(name, message.toString());
   }
}
