// Stands in for Firebase's DelegatingScheduledFuture: the future a scheduled task's completer sets.
package executor;

import future.BaseFuture;

public final class SettableTask extends BaseFuture {
}
