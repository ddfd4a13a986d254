/*
 * Writes a String for kind 0, or a Boolean for any other kind, as one bare value through
 * ValueEncoderContext.add; it fits registration as a ValueEncoder for those classes.
 */
package json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

public final class SimpleValueEncoder implements ValueEncoder {

    public final int kind;

    public SimpleValueEncoder(int kind) {
        this.kind = kind;
    }

    @Override // encoders.Encoder
    public final void encode(Object object, Object context) throws IOException {
        switch (this.kind) {
            case 0:
                String text = (String) object;
                ((ValueEncoderContext) context).add(text);
                return;
            default:
                // Auto-unboxing makes a null Boolean throw NullPointerException.
                Boolean bool = (Boolean) object;
                ((ValueEncoderContext) context).add(bool);
                return;
        }
    }
}
