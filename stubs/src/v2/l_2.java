// Stands in for Firebase datatransport's WorkInitializer (AAR only), as TransferHelper makes it from what it
// schedules with.
package v2;

import java.util.concurrent.Executor;

import w2.d_2;
import x2.c_2;

public final class l_2 {
    public l_2(Executor executor, d_2 store, v2.d_2 scheduler, c_2 guard) {
    }
}
