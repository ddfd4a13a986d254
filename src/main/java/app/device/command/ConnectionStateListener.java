package app.device.command;

public final class ConnectionStateListener {
   public final WatchSession session;
   private final int attempt;

   public ConnectionStateListener(WatchSession session, int attempt) {
      this.session = session;
      this.attempt = attempt;
   }

   public final void onConnectionStateChanged(int state) {
      WatchSession bridge = this.session;
      int current = bridge.connectAttempts;
      int attempt = this.attempt;
      // Ignore callbacks from an outdated session attempt
      if (attempt != current) {
         return;
      } else if (state != 1 && state != 3) {
         bridge.setConnected(state == 2);
      } else {
         String stateName;
         if (state != 0) {
            if (state != 1) {
               if (state != 2) {
                  if (state != 3) {
                     stateName = "UNKNOWN";
                  } else {
                     stateName = "DISCONNECTING";
                  }
               } else {
                  stateName = "CONNECTED";
               }
            } else {
               stateName = "CONNECTING";
            }
         } else {
            stateName = "DISCONNECTED";
         }

         bridge.report("connection_state", stateName);
      }
   }
}
