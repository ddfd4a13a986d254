// Stands in for the watch SDK's SPP file-transfer registry: the callback that TaskRunner kind 4 notifies when the
// watch asks for file data, reports a port status or ends a transfer.
package transfer;

import callback.CompletionCallback;

public final class FileTransferRegistry {
    public static final CompletionCallback callback = new CompletionCallback(null);

    private FileTransferRegistry() {
    }
}
