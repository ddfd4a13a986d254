// Stands in for Firebase's Deferred.DeferredHandler, told when a deferred provider becomes available (TaskRunner
// kind 15 only checks that one is there).
package deferred;

public interface DeferredHandler {
}
