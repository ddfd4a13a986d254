// Stands in for an unidentified library's handler of a broadcast Intent, called on a posted TaskRunner (kind 1).
package watch;

import android.content.Intent;

public interface BroadcastHandler {
    void handle(Intent intent);
}
