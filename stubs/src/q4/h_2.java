// Alias of Flutter's MethodChannel.MethodCallHandler under the decompiled names the code uses (v = onMethodCall).
package q4;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface h_2 extends MethodChannel.MethodCallHandler {
    void v(m call, T3.g_2 result);

    @Override
    default void onMethodCall(MethodCall call, MethodChannel.Result result) {
        v(call instanceof m ? (m) call : new m(call.method, call.arguments),
                result instanceof T3.g_2 ? (T3.g_2) result : new T3.g_2(result));
    }
}
