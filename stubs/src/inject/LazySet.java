// Stands in for Firebase's LazySet: providers added before the set is first read wait in pendingProviders; after
// that their values go straight into values (TaskRunner kind 16).
package inject;

import provider.ValueProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class LazySet {
    public Set<Object> values;
    public final Set<ValueProvider> pendingProviders = new HashSet<>();

    public synchronized Set<Object> get() {
        if (values == null) {
            values = new HashSet<>();
            for (ValueProvider provider : pendingProviders) {
                values.add(provider.get());
            }
            pendingProviders.clear();
        }
        return Collections.unmodifiableSet(values);
    }
}
