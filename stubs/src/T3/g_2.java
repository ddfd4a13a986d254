// Alias of Flutter's MethodChannel.Result under the decompiled names the code uses (a = error, b = notImplemented,
// c = success): wraps the channel's result.
package T3;

import io.flutter.plugin.common.MethodChannel;

public class g_2 implements MethodChannel.Result {
    private final MethodChannel.Result result;

    public g_2(MethodChannel.Result result) {
        this.result = result;
    }

    public void a(String errorCode, String errorMessage, Object errorDetails) {
        error(errorCode, errorMessage, errorDetails);
    }

    public void b() {
        notImplemented();
    }

    public void c(Object value) {
        success(value);
    }

    @Override
    public void success(Object value) {
        result.success(value);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        result.error(errorCode, errorMessage, errorDetails);
    }

    @Override
    public void notImplemented() {
        result.notImplemented();
    }
}
