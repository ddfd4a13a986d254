// Stands in for Firebase's OptionalProvider: a provider that is set once, later (TaskRunner kind 15); EMPTY gives
// null until then.
package inject;

import deferred.DeferredHandler;
import provider.ValueProvider;

public final class DeferredProvider {
    public static final ValueProvider EMPTY = () -> null;

    public volatile ValueProvider provider = EMPTY;
    public DeferredHandler pending;

    public DeferredProvider(DeferredHandler pending) {
        this.pending = pending;
    }
}
