/*
 * Ties connection-state callbacks to the attempt count the session held when this listener was
 * built, and drops any callback after the session's counter has moved on. Settled states update
 * the session's connected flag; the connecting and disconnecting states are only reported by name
 * under "connection_state".
 */
package app.device.command;

import android.bluetooth.BluetoothProfile;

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
      // Ignore callbacks from an outdated connection attempt
      if (attempt != current) {
         return;
      } else if (state != BluetoothProfile.STATE_CONNECTING && state != BluetoothProfile.STATE_DISCONNECTING) {
         // Only STATE_CONNECTED yields true; disconnected and any unrecognised value set the
         // session disconnected.
         bridge.setConnected(state == BluetoothProfile.STATE_CONNECTED);
      } else {
         // Turns the state constant into a readable name for the report.
         String stateName;
         if (state != BluetoothProfile.STATE_DISCONNECTED) {
            if (state != BluetoothProfile.STATE_CONNECTING) {
               if (state != BluetoothProfile.STATE_CONNECTED) {
                  if (state != BluetoothProfile.STATE_DISCONNECTING) {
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
