package app.device.command;

import app.coroutine.ContinuationBase;

public final class InvokeContinuation extends ContinuationBase {
    public final HealthConnectPlugin outer;
    public Object result;
    public int signal;
    public HealthConnectPlugin parent;

    public InvokeContinuation(HealthConnectPlugin healthConnectPlugin, ContinuationBase continuationBase) {
        super(continuationBase);
        this.outer = healthConnectPlugin;
    }

    @Override // app.coroutine.ContinuationBase
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.signal |= Integer.MIN_VALUE;
        return HealthConnectPlugin.readRecords(this.outer, null, this);
    }

}
