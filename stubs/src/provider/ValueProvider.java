// Stands in for Firebase's inject.Provider: gives a value on demand.
package provider;

public interface ValueProvider {
    Object get();
}
