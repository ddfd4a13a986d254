// Stands in for Firebase's Provider (com.google.firebase.inject): gives a value on demand.
package com.google.firebase.inject;

public interface Provider {
    Object get();
}
