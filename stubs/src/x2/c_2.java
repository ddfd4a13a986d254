// Stands in for Firebase datatransport's SynchronizationGuard (AAR only); a type here.
package x2;

public interface c_2 {
}
