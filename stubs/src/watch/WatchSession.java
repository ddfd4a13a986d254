// Stands in for an unidentified library's loader whose result TaskRunner kind 3 sets on a task completion source
// (not the app's app.device.command.WatchSession).
package watch;

public interface WatchSession {
    Object load() throws Exception;
}
