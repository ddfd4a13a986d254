// Alias of Flutter's MethodCall under the decompiled names the code uses: a = method, b = arguments, a(key) = argument.
package q4;

import io.flutter.plugin.common.MethodCall;

public class m extends MethodCall {
    public final String a;
    public final Object b;

    public m(String method, Object arguments) {
        super(method, arguments);
        this.a = method;
        this.b = arguments;
    }

    public final <T> T a(String key) {
        return argument(key);
    }
}
