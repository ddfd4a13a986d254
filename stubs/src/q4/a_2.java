// Stands in for the binary replies of Flutter's channels (an R8 merge, decompiled name): kind 0 is
// BasicMessageChannel's (decodes the answer with the channel's message codec for a q4.c_2), kind 1 is
// MethodChannel's (decodes the envelope with the channel's method codec for a MethodChannel.Result; null = not
// implemented). The channel is app.transfer.TransferHelper, whose tertiary slot holds the codec.
package q4;

import app.transfer.TransferHelper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodCodec;

import java.nio.ByteBuffer;

public final class a_2 implements BinaryMessenger.BinaryReply {
    private final int kind;
    private final TransferHelper channel;
    private final Object callback;

    public a_2(int kind, TransferHelper channel, Object callback) {
        this.kind = kind;
        this.channel = channel;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void reply(ByteBuffer reply) {
        switch (kind) {
            case 0:
                ((c_2) callback).reply(((MessageCodec<Object>) channel.tertiary).decodeMessage(reply));
                return;
            default:
                MethodChannel.Result result = (MethodChannel.Result) callback;
                if (reply == null) {
                    result.notImplemented();
                    return;
                }
                Object value;
                try {
                    value = ((MethodCodec) channel.tertiary).decodeEnvelope(reply);
                } catch (FlutterException e) {
                    result.error(e.code, e.getMessage(), e.details);
                    return;
                }
                result.success(value);
        }
    }
}
