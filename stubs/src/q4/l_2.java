// Alias of Flutter's MessageCodec under the decompiled name the code uses (b = encodeMessage).
package q4;

import io.flutter.plugin.common.MessageCodec;

import java.nio.ByteBuffer;

public interface l_2 extends MessageCodec<Object> {
    default ByteBuffer b(Object message) {
        return encodeMessage(message);
    }
}
