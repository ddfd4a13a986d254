package app.device.command;

/**
 * One watch command, run by WatchSession.runWithTimeout. run may throw: runWithTimeout cancels the
 * command's watchdog and answers the call with the error.
 */
public interface CommandTask {
    void run() throws Exception;
}
