// Stands in for Firebase's DelegatingScheduledFuture (com.google.firebase.concurrent): the future a scheduled task's
// completer sets.
package com.google.firebase.concurrent;

import androidx.concurrent.futures.AbstractResolvableFuture;

public final class DelegatingScheduledFuture extends AbstractResolvableFuture {
}
