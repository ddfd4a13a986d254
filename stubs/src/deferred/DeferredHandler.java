// Stands in for Firebase's Deferred.DeferredHandler, told when a deferred provider becomes available (TaskRunner
// kind 15 hands it the provider).
package deferred;

import provider.ValueProvider;

public interface DeferredHandler {
    void handle(ValueProvider provider);
}
