// Stands in for the parts of Flutter's io.flutter.plugin.common.EventChannel the code names: the stream handler and
// event sink interfaces, and the handler of the Dart side's "listen"/"cancel" calls, whose sink sends each event to
// the Dart side as an envelope on the channel.
package io.flutter.plugin.common;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

public final class EventChannel {
    private EventChannel() {
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /**
     * Flutter's EventSink also has error and endOfStream, but this one has only success. A stream
     * handled here therefore cannot send an error event or end the stream from the Java side.
     */
    public interface EventSink {
        void success(Object event);
    }

    public static final class IncomingStreamRequestHandler implements BinaryMessenger.BinaryMessageHandler {
        private final BinaryMessenger messenger;
        private final String name;
        private final MethodCodec codec;
        private final StreamHandler handler;
        private final AtomicReference<EventSink> activeSink = new AtomicReference<>(null);

        public IncomingStreamRequestHandler(BinaryMessenger messenger, String name, MethodCodec codec, StreamHandler handler) {
            this.messenger = messenger;
            this.name = name;
            this.codec = codec;
            this.handler = handler;
        }

        @Override
        public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
            MethodCall call = codec.decodeMethodCall(message);
            if (call.method.equals("listen")) {
                onListen(call.arguments, reply);
            } else if (call.method.equals("cancel")) {
                onCancel(call.arguments, reply);
            } else {
                reply.reply(null);
            }
        }

        private void onListen(Object arguments, BinaryMessenger.BinaryReply reply) {
            EventSink sink = new Sink();
            // A second listen replaces the first stream, which is cancelled first.
            if (activeSink.getAndSet(sink) != null) {
                try {
                    handler.onCancel(null);
                } catch (RuntimeException e) {
                    Log.e("EventChannel#" + name, "Failed to close existing event stream", e);
                }
            }
            try {
                handler.onListen(arguments, sink);
                reply.reply(codec.encodeSuccessEnvelope(null));
            } catch (RuntimeException e) {
                activeSink.set(null);
                Log.e("EventChannel#" + name, "Failed to open event stream", e);
                reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        }

        private void onCancel(Object arguments, BinaryMessenger.BinaryReply reply) {
            if (activeSink.getAndSet(null) == null) {
                reply.reply(codec.encodeErrorEnvelope("error", "No active stream to cancel", null));
                return;
            }
            try {
                handler.onCancel(arguments);
                reply.reply(codec.encodeSuccessEnvelope(null));
            } catch (RuntimeException e) {
                Log.e("EventChannel#" + name, "Failed to close event stream", e);
                reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        }

        /** Sends only while it is the active sink. */
        private final class Sink implements EventSink {
            @Override
            public void success(Object event) {
                if (activeSink.get() == this) {
                    messenger.send(name, codec.encodeSuccessEnvelope(event));
                }
            }
        }
    }
}
