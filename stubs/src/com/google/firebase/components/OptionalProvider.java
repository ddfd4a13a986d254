// Stands in for Firebase's OptionalProvider (com.google.firebase.components): a provider that is set once, later
// (TaskRunner kind 15); EMPTY_PROVIDER gives null until then.
package com.google.firebase.components;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public final class OptionalProvider {
    public static final Provider EMPTY_PROVIDER = () -> null;

    public volatile Provider delegate = EMPTY_PROVIDER;
    public Deferred.DeferredHandler handler;

    public OptionalProvider(Deferred.DeferredHandler handler) {
        this.handler = handler;
    }
}
