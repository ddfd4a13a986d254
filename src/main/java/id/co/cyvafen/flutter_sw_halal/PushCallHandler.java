package id.co.cyvafen.flutter_sw_halal;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Handler of the push channel id.co.cyvafen.nadisafar/push (kind 2 of a merged class). Dart only receives on that
 * channel (pushMasuk, tokenBaru), so every call from Dart is answered as not implemented.
 */
public final class PushCallHandler implements MethodChannel.MethodCallHandler {
    public final int kind;

    public PushCallHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
    }
}
