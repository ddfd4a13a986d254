// Stands in for Firebase datatransport's EventStore (AAR only); a type here.
package com.google.android.datatransport.runtime.scheduling.persistence;

public interface EventStore {
}
