// Stands in for the watch SDK's network proxy state used by TaskRunner kind 4: the TCP client opened for the watch
// and the log of the address the watch's domain resolved to.
package proxy;

import holder.ValueHolder;
import util.DebugLogger;

public final class ProxyManager {
    public static final ValueHolder clientHolder = new ValueHolder();

    private ProxyManager() {
    }

    public static void onHostResolved(String hostAddress) {
        DebugLogger.debug("proxy host= " + hostAddress);
    }
}
