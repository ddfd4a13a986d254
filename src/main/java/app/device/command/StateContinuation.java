package app.device.command;

import app.coroutine.ContinuationBase;
import app.channel.MethodCall;

public final class StateContinuation extends ContinuationBase {
    public final HealthConnectPlugin outer;
    public MethodCall stateMachine;
    public Object resultValue;
    public int signal;
    public HealthConnectPlugin parent;

    public StateContinuation(HealthConnectPlugin healthConnectPlugin, ContinuationBase continuationBase) {
        super(continuationBase);
        this.outer = healthConnectPlugin;
    }

    @Override // app.coroutine.ContinuationBase
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        this.signal |= Integer.MIN_VALUE;
        return HealthConnectPlugin.aggregateDaily(this.outer, null, this);
    }

}
