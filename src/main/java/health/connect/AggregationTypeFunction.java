package health.connect;

import app.util.UnitValue;

import app.util.Invocable;

import app.util.Lambda;

public final class AggregationTypeFunction extends Lambda implements Invocable {
    public static final AggregationTypeFunction INSTANCE = new AggregationTypeFunction(1);

    @Override // app.util.Invocable
    public final Object invoke(Object obj) {
        return UnitValue.INSTANCE;
    }


    public AggregationTypeFunction(int i) {
        super(i);
    }
}
