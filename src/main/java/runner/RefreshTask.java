package runner;

import util.DebugLogger;

/**
 * Posted when a font request for a text view has failed: the view keeps the typeface it has, and
 * the reason is logged.
 */
public final class RefreshTask implements Runnable {
    private final int reason;
    private final Object callback;

    public RefreshTask(int reason, Object callback) {
        this.reason = reason;
        this.callback = callback;
    }

    @Override
    public void run() {
        DebugLogger.warn("font request failed, reason " + this.reason + " for " + this.callback);
    }
}
