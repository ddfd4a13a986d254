// Stands in for Flutter's io.flutter.plugin.common.BinaryMessenger: sends binary messages to the Dart side over a
// named channel and routes messages from the Dart side to the handler set for that channel.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {

    /** Sends a message; the position of {@code message} is its size. A null reply means no handler answered. */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    default void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    /** Sets (or with null removes) the handler for messages the Dart side sends on {@code channel}. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    void setMessageHandler(String channel, BinaryMessageHandler handler, TaskQueue taskQueue);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    /** The queue a handler runs on; this stand-in runs every handler on the sending thread. */
    interface TaskQueue {
    }
}
