// Stands in for Flutter's io.flutter.embedding.engine.dart.DartMessenger: one end of the platform-message pipe
// between Java and the Dart isolate. Each end keeps the handlers of its side; a message sent from one end runs the
// other end's handler for that channel (on the sending thread) and its reply comes back the same way. A channel
// without a handler on the other side answers null, and a second reply to one message is refused.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DartMessenger implements BinaryMessenger {
    private final Map<String, BinaryMessenger.BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    /** The other end: the Dart isolate's messenger for the platform end, and the reverse. */
    public DartMessenger peer;

    @Override
    public void setMessageHandler(String channel, BinaryMessenger.BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessenger.BinaryMessageHandler handler, BinaryMessenger.TaskQueue taskQueue) {
        setMessageHandler(channel, handler);
    }

    @Override
    public void send(String channel, ByteBuffer message, final BinaryMessenger.BinaryReply callback) {
        DartMessenger other = peer;
        BinaryMessenger.BinaryMessageHandler handler = other == null ? null : other.handlers.get(channel);
        if (handler == null) {
            if (callback != null) {
                callback.reply(null);
            }
            return;
        }
        final AtomicBoolean replied = new AtomicBoolean();
        BinaryMessenger.BinaryReply reply = answer -> {
            if (replied.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            }
            if (callback != null) {
                callback.reply(received(answer));
            }
        };
        try {
            handler.onMessage(received(message), reply);
        } catch (RuntimeException e) {
            Log.e("DartMessenger", "Uncaught exception in binary message listener of " + channel, e);
            if (!replied.get()) {
                reply.reply(null);
            }
        }
    }

    /** What the receiving side gets: the sent bytes (up to the buffer's position) in a new buffer read from 0. */
    private static ByteBuffer received(ByteBuffer sent) {
        if (sent == null) {
            return null;
        }
        ByteBuffer bytes = sent.duplicate();
        bytes.flip();
        ByteBuffer copy = ByteBuffer.allocateDirect(bytes.remaining()).order(ByteOrder.LITTLE_ENDIAN);
        copy.put(bytes);
        copy.flip();
        return copy;
    }
}
