// Stands in for the watch SDK's network proxy state used by TaskRunner kind 4: the TCP client opened for the watch
// and the address the watch's domain resolved to (null when it has no IPv4 address).
package proxy;

import holder.ValueHolder;
import util.DebugLogger;

public final class ProxyManager {
    public static final ValueHolder clientHolder = new ValueHolder();
    public static String resolvedHost;

    private ProxyManager() {
    }

    public static void onHostResolved(String hostAddress) {
        resolvedHost = hostAddress;
        DebugLogger.debug("proxy host= " + hostAddress);
    }
}
