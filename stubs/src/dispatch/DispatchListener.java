// Stands in for the watch SDK's listener of the network proxy's server messages (kind 15); what the SDK then sends
// to the watch is not in the app, so the message is logged.
package dispatch;

import util.DebugLogger;

public final class DispatchListener {
    public final int kind;

    public DispatchListener(int kind) {
        this.kind = kind;
    }

    public void onMessage(byte[] message) {
        DebugLogger.debug("proxy server message: " + DebugLogger.toHex(message));
    }
}
