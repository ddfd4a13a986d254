// Alias of Flutter's EventChannel.StreamHandler under the decompiled names the code uses (a = onListen,
// g = onCancel, whose unused argument the decompiled code dropped).
package q4;

import io.flutter.plugin.common.EventChannel;

public interface n_2 extends EventChannel.StreamHandler {
    void a(Object arguments, g_2 events);

    void g();

    @Override
    default void onListen(Object arguments, EventChannel.EventSink events) {
        a(arguments, events instanceof g_2 ? (g_2) events : new g_2(events));
    }

    @Override
    default void onCancel(Object arguments) {
        g();
    }
}
