// Stands in for an unidentified event library's subscriber (TaskRunner kind 11 unsubscribes one).
package event;

public interface Subscriber {
}
