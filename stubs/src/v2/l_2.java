// Stands in for Firebase datatransport's WorkInitializer (AAR only): it holds what it schedules
// with.
package v2;

import java.util.concurrent.Executor;

import w2.d_2;
import x2.c_2;

public final class l_2 {
    public final Executor executor;
    public final d_2 store;
    public final v2.d_2 scheduler;
    public final c_2 guard;

    public l_2(Executor executor, d_2 store, v2.d_2 scheduler, c_2 guard) {
        this.executor = executor;
        this.store = store;
        this.scheduler = scheduler;
        this.guard = guard;
    }
}
