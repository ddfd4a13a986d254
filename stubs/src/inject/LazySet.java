// Stands in for Firebase's LazySet: providers added before the set is first read wait in pendingProviders; after
// that their values go straight into values (TaskRunner kind 16).
package inject;

import provider.ValueProvider;

import java.util.HashSet;
import java.util.Set;

public final class LazySet {
    public Set<Object> values;
    public final Set<ValueProvider> pendingProviders = new HashSet<>();
}
