// Stands in for Firebase's LazySet (com.google.firebase.components): providers added before the set is first read
// wait in pendingProviders; after that their values go straight into values (TaskRunner kind 16).
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.HashSet;
import java.util.Set;

public final class LazySet {
    public Set<Object> values;
    public final Set<Provider> pendingProviders = new HashSet<>();
}
