// Stands in for Firebase datatransport's WorkScheduler (AAR only); a type here.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

public interface WorkScheduler {
}
