package transport;

/** Why an IpcRequest failed: the service refused or lost it, or no answer came in time. */
public final class IpcException extends Exception {

    public IpcException(String message, Throwable cause) {
        super(message, cause);
    }
}
