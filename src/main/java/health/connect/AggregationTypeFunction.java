/*
 * A Kotlin one-argument function that ignores its argument and returns Unit. It is shared through
 * the single INSTANCE, built with arity 1.
 */
package health.connect;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class AggregationTypeFunction extends Lambda implements Function1 {
    public static final AggregationTypeFunction INSTANCE = new AggregationTypeFunction(1);

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return Unit.INSTANCE;
    }


    public AggregationTypeFunction(int arity) {
        super(arity);
    }
}
