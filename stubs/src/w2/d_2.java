// Stands in for Firebase datatransport's EventStore (AAR only); a type here.
package w2;

public interface d_2 {
}
