// Stands in for an unidentified event library's registry of subscribers (TaskRunner kind 11 removes one under the
// set's lock).
package registry;

import event.Subscriber;

import java.util.HashSet;
import java.util.Set;

public final class SubscriberRegistry {
    public final Set<Subscriber> subscribers = new HashSet<>();
}
