// Part of the start (test class path): the app's Dart side, as the Flutter stand-in runs it (the bundle's main gets
// the isolate's messenger). It sends the script's calls and prints their answers, listens to event channels and
// prints their events, and answers the method calls Java makes on the push channel, printing each.
package start;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodCodec;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.PrintStream;

final class Dart {
    private static final MethodCodec CODEC = StandardMethodCodec.INSTANCE;

    private final BinaryMessenger messenger;
    PrintStream out = System.out;

    /** main(): the Dart UI handles the calls Java makes on the push channel. */
    Dart(BinaryMessenger messenger) {
        this.messenger = messenger;
        String push = "id.co.cyvafen.nadisafar/push";
        messenger.setMessageHandler(push, (message, reply) -> {
            MethodCall call = CODEC.decodeMethodCall(message);
            out.println("invoke " + push + " " + call.method + " " + Json.write(call.arguments));
            reply.reply(CODEC.encodeSuccessEnvelope(null));
        });
    }

    void call(String channel, String method, Object arguments) {
        messenger.send(channel, CODEC.encodeMethodCall(new MethodCall(method, arguments)), reply -> {
            String line = "result " + channel + " " + method + " ";
            if (reply == null) {
                out.println(line + "notImplemented");
                return;
            }
            try {
                out.println(line + "ok " + Json.write(CODEC.decodeEnvelope(reply)));
            } catch (FlutterException e) {
                out.println(line + "error " + e.code + " " + e.getMessage());
            }
        });
    }

    void listen(String channel) {
        messenger.setMessageHandler(channel, (message, reply) -> {
            if (message == null) {
                out.println("event " + channel + " end");
            } else {
                try {
                    out.println("event " + channel + " " + Json.write(CODEC.decodeEnvelope(message)));
                } catch (FlutterException e) {
                    out.println("event " + channel + " error " + e.code + " " + e.getMessage());
                }
            }
            reply.reply(null);
        });
        call(channel, "listen", null);
    }
}
