package app.device.command;

public final class ConnectionStateListener {
   private final WatchBridge connection;
   private final int sessionId;

   public ConnectionStateListener(WatchBridge connection, int sessionId) {
      this.connection = connection;
      this.sessionId = sessionId;
   }

   public final void onConnectionStateChanged(int state) {
      WatchBridge bridge = this.connection;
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

         bridge.postEvent("connection_state", stateName);
      }
   }
}
