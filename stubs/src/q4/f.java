// Alias of Flutter's BinaryMessenger under the decompiled name the code uses (j/u = setMessageHandler, p = send).
package q4;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;

public interface f extends BinaryMessenger {
    default void j(String channel, BinaryMessenger.BinaryMessageHandler handler) {
        setMessageHandler(channel, handler);
    }

    default void u(String channel, BinaryMessenger.BinaryMessageHandler handler, X0.e_2 taskQueue) {
        setMessageHandler(channel, handler, taskQueue);
    }

    default void p(String channel, ByteBuffer message, BinaryMessenger.BinaryReply callback) {
        send(channel, message, callback);
    }
}
