// Stands in for Firebase datatransport's SynchronizationGuard (AAR only); a type here.
package com.google.android.datatransport.runtime.synchronization;

public interface SynchronizationGuard {
}
