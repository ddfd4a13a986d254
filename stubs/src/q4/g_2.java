// Alias of Flutter's EventChannel.EventSink under the decompiled name the code uses: wraps the channel's sink.
package q4;

import io.flutter.plugin.common.EventChannel;

public final class g_2 implements EventChannel.EventSink {
    private final EventChannel.EventSink sink;

    public g_2(EventChannel.EventSink sink) {
        this.sink = sink;
    }

    @Override
    public void success(Object event) {
        sink.success(event);
    }
}
