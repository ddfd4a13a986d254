/*
 * An ObjectEncoder whose kind selects its behaviour. Kind 1 writes a Map.Entry as two fields, key
 * and value, through the context. Every other kind throws EncodingException with the object's
 * canonical class name. Used as JsonObjectEncoder's fallback, a kind other than 1 makes any
 * unhandled type fail.
 */
package json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.Map;

public final class MapEntryEncoder implements ObjectEncoder {

    public final int kind;

    public MapEntryEncoder(int kind) {
        this.kind = kind;
    }

    @Override // encoders.Encoder
    public final void encode(Object object, Object context) throws IOException {
        switch (this.kind) {
            case 0:
                throw new EncodingException("Couldn't find encoder for type " + object.getClass().getCanonicalName());
            case 1:
                Map.Entry entry = (Map.Entry) object;
                ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
                // Both values go through the context's field path, so under JsonObjectEncoder a
                // null value is dropped or written as null according to ignoreNullValues. The
                // object must be a Map.Entry, or the cast throws ClassCastException.
                objectEncoderContext.add(FieldDescriptor.of("key"), entry.getKey());
                objectEncoderContext.add(FieldDescriptor.of("value"), entry.getValue());
                return;
            default:
                throw new EncodingException("Couldn't find encoder for type " + object.getClass().getCanonicalName());
        }
    }
}
