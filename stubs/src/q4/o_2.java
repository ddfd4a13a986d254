// Alias of Flutter's MethodCodec under the decompiled name the code uses (d = encodeMethodCall).
package q4;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodCodec;

import java.nio.ByteBuffer;

public interface o_2 extends MethodCodec {
    default ByteBuffer d(MethodCall call) {
        return encodeMethodCall(call);
    }
}
