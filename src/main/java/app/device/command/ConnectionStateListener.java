package app.device.command;

public final class ConnectionStateListener {
   public final WatchSession connection;
   private final int sessionId;

   public ConnectionStateListener(WatchSession connection, int sessionId) {
      this.connection = connection;
      this.sessionId = sessionId;
   }

   public final void onConnectionStateChanged(int state) {
      WatchSession bridge = this.connection;
      int current = bridge.connectAttempts;
      int session = this.sessionId;
      // Ignore callbacks from an outdated connection attempt
      if (session != current) {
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
