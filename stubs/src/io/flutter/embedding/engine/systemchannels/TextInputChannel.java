// Stands in for the part of Flutter's io.flutter.embedding.engine.systemchannels.TextInputChannel the code names: the
// text editing state type, which is only named here.
package io.flutter.embedding.engine.systemchannels;

public final class TextInputChannel {
    private TextInputChannel() {
    }

    public static final class TextEditState {
    }
}
