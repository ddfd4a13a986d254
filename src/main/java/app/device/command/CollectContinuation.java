package app.device.command;

import java.util.LinkedHashSet;

import app.coroutine.ContinuationBase;

public final class CollectContinuation extends ContinuationBase {
    public final HealthConnectPlugin outer;
    public Object value;
    public int signal;
    public HealthConnectPlugin parent;
    public LinkedHashSet seen;
    public Object second;
    public Object third;
    public Object fourth;
    public Object first;

    public CollectContinuation(HealthConnectPlugin healthConnectPlugin, ContinuationBase continuationBase) {
        super(continuationBase);
        this.outer = healthConnectPlugin;
    }

    @Override // app.coroutine.ContinuationBase
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.signal |= Integer.MIN_VALUE;
        return HealthConnectPlugin.readSummary(this.outer, null, this);
    }

}
