package transport;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * One request to the Play services messenger service: what names the operation, id matches the
 * answer to the request, responseType 0 is one-way (answered by an ack only) and any other value
 * expects a data Bundle. The task of taskSource completes with the answer or the failure.
 */
public final class IpcRequest {

    public final int id;
    public final int what;
    public final int responseType;
    public final Bundle data;
    public final TaskCompletionSource taskSource = new TaskCompletionSource();

    public IpcRequest(int id, int what, int responseType, Bundle data) {
        this.id = id;
        this.what = what;
        this.responseType = responseType;
        this.data = data;
    }

    public final void complete(Object result) {
        taskSource.setResult(result);
    }

    public final void fail(IpcException e) {
        taskSource.setException(e);
    }

    @Override
    public final String toString() {
        return "Request { what=" + what + " id=" + id + " oneWay=" + (responseType == 0) + "}";
    }
}
