// Stands in for Firebase datatransport's WorkScheduler (AAR only); a type here.
package v2;

public interface d_2 {
}
