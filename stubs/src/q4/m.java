// Alias of Flutter's MethodCall under the decompiled names the code uses: a = method, a(key) = argument.
package q4;

import io.flutter.plugin.common.MethodCall;

public class m extends MethodCall {
    public final String a;

    public m(String method, Object arguments) {
        super(method, arguments);
        this.a = method;
    }

    public final <T> T a(String key) {
        return argument(key);
    }
}
