// Stands in for the parts of Flutter's io.flutter.plugin.common.MethodChannel the code names: the handler and result
// interfaces, the incoming-call handler that decodes a call, runs the handler and encodes its answer, and the handler
// of the Dart side's answer to a call made from Java. (The channel object itself is app.transfer.TransferHelper's
// channel kind.)
package io.flutter.plugin.common;

import android.util.Log;

import java.nio.ByteBuffer;

public final class MethodChannel {
    private MethodChannel() {
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /** Runs {@code handler} for each call the Dart side sends; its answer goes back as an envelope (null = not implemented). */
    public static final class IncomingMethodCallHandler implements BinaryMessenger.BinaryMessageHandler {
        private final MethodCodec codec;
        private final MethodCallHandler handler;

        public IncomingMethodCallHandler(MethodCodec codec, MethodCallHandler handler) {
            this.codec = codec;
            this.handler = handler;
        }

        @Override
        public void onMessage(ByteBuffer message, final BinaryMessenger.BinaryReply reply) {
            MethodCall call = codec.decodeMethodCall(message);
            try {
                handler.onMethodCall(call, new Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply(codec.encodeSuccessEnvelope(result));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                Log.e("MethodChannel", "Failed to handle method call " + call.method, e);
                reply.reply(codec.encodeErrorEnvelope("error", e.toString(), null));
            }
        }
    }

    /** Decodes the Dart side's answer envelope for {@code callback}; a null answer means not implemented. */
    public static final class IncomingResultHandler implements BinaryMessenger.BinaryReply {
        private final MethodCodec codec;
        private final Result callback;

        public IncomingResultHandler(MethodCodec codec, Result callback) {
            this.codec = codec;
            this.callback = callback;
        }

        @Override
        public void reply(ByteBuffer reply) {
            if (reply == null) {
                callback.notImplemented();
                return;
            }
            Object value;
            try {
                value = codec.decodeEnvelope(reply);
            } catch (FlutterException e) {
                callback.error(e.code, e.getMessage(), e.details);
                return;
            }
            callback.success(value);
        }
    }
}
