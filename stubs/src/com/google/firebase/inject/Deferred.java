// Stands in for Firebase's Deferred.DeferredHandler (com.google.firebase.inject), told when a deferred provider
// becomes available (TaskRunner kind 15 hands it the provider).
package com.google.firebase.inject;

public final class Deferred {
    private Deferred() {
    }

    public interface DeferredHandler {
        void handle(Provider provider);
    }
}
