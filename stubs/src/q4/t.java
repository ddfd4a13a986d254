// Alias of Flutter's StandardMethodCodec under the decompiled name the code uses (a = INSTANCE).
package q4;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;

public final class t extends StandardMethodCodec implements o_2 {
    public static final t a = new t();

    private t() {
        super(StandardMessageCodec.INSTANCE);
    }
}
