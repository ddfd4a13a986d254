// Stands in for the parts of Flutter's io.flutter.plugin.common.BasicMessageChannel the code names: the reply
// interface, and the handler that decodes the Dart side's answer to a message with the channel's message codec.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public final class BasicMessageChannel {
    private BasicMessageChannel() {
    }

    public interface Reply<T> {
        void reply(T reply);
    }

    public static final class IncomingReplyHandler<T> implements BinaryMessenger.BinaryReply {
        private final MessageCodec<T> codec;
        private final Reply<T> callback;

        public IncomingReplyHandler(MessageCodec<T> codec, Reply<T> callback) {
            this.codec = codec;
            this.callback = callback;
        }

        @Override
        public void reply(ByteBuffer reply) {
            callback.reply(codec.decodeMessage(reply));
        }
    }
}
