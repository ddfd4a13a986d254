package app.device.command;

import java.util.List;

import app.coroutine.ContinuationBase;
import app.data.SourceHandle;
import app.cache.CacheStore;

public final class LoadContinuation extends ContinuationBase {
    public final HealthConnectPlugin outer;
    public Object value;
    public int signal;
    public HealthConnectPlugin parent;
    public CacheStore cache;
    public SourceHandle source;
    public List items;

    public LoadContinuation(HealthConnectPlugin healthConnectPlugin, ContinuationBase continuationBase) {
        super(continuationBase);
        this.outer = healthConnectPlugin;
    }

    @Override // app.coroutine.ContinuationBase
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.signal |= Integer.MIN_VALUE;
        return this.outer.readAllRecords(null, null, this);
    }

}
