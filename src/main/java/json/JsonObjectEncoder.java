/*
 * Writes Java values as JSON through an Android JsonWriter, serving as both the object and the
 * value context of the Firebase encoders library so that registered encoders call back into it.
 * encodeValue picks a JSON shape from the runtime type. Object encoders and the fallback write
 * fields between braces opened here, while value encoders write one bare value. encodeField and
 * the named add overloads write a name followed by a value. All output goes through one shared
 * writer in call order, so callers must keep JsonWriter's name/value nesting: fields only inside
 * an object, bare values only where a value is expected.
 */
package json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class JsonObjectEncoder implements ObjectEncoderContext, ValueEncoderContext {

    /**
     * Keyed by exact runtime Class: encodeValue and inline look up object.getClass(), so a
     * subclass of a registered type does not match.
     */
    public final HashMap objectEncoders;
    /**
     * Consulted only after objectEncoders misses, so a class registered in both maps is written as
     * a braced object.
     */
    public final HashMap valueEncoders;
    /**
     * Last resort for values that no earlier branch handles; encodeValue wraps its output in
     * braces, so it must write fields, not a bare value.
     */
    public final MapEntryEncoder fallbackEncoder;
    /**
     * When true, encodeField drops a null field entirely, name included; encodeValue(null) still
     * writes JSON null.
     */
    public final boolean ignoreNullValues;
    public final JsonWriter writer;
    /**
     * Checked by ensureOpen before most writes; the constructor sets it to true and, being final,
     * it keeps that value.
     */
    public final boolean open;

    public JsonObjectEncoder(BufferedWriter bufferedWriter, HashMap objectEncoders, HashMap valueEncoders, MapEntryEncoder fallbackEncoder, boolean ignoreNullValues) {
        this.open = true;
        // Every write goes through this single JsonWriter, so the output order is exactly the
        // order of calls made on this context.
        this.writer = new JsonWriter(bufferedWriter);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    /**
     * Tests types in a fixed order: null, Number, arrays, Collection, Map, registered object
     * encoders, registered value encoders, Enum, then the fallback. Number, arrays, collections
     * and maps are tested before the registries, so an encoder registered for such a type is never
     * consulted here. Returns this so calls can be chained.
     */
    public final JsonObjectEncoder encodeValue(Object object) throws IOException {
        JsonObjectEncoder context = this;
        JsonWriter jsonWriter = context.writer;
        if (object == null) {
            jsonWriter.nullValue();
        } else if (object instanceof Number) {
            // Any Number subclass, for example an Integer 7, is written as a bare JSON number.
            jsonWriter.value((Number) object);
        } else if (object.getClass().isArray()) {
            if (object instanceof byte[]) {
                // With Base64.NO_WRAP, byte[] becomes one unwrapped string rather than a
                // number array. For example, {1, 2, 3} becomes "AQID".
                String encoded = Base64.encodeToString((byte[]) object, Base64.NO_WRAP);
                context.add(encoded);
            } else {
                // Every non-byte array becomes a JSON array. Primitive elements are written
                // directly, while object arrays recurse so that each element goes through the full
                // dispatch. For example, new int[]{1, 2} gives [1,2] and new Integer[]{1, null}
                // gives [1,null].
                JsonWriter arrayWriter = context.writer;
                arrayWriter.beginArray();
                if (object instanceof int[]) {
                    int[] ints = (int[]) object;
                    int length = ints.length;
                    for (int i = 0; i < length; i++) {
                        int item = ints[i];
                        arrayWriter.value(item);
                    }
                } else if (object instanceof long[]) {
                    long[] longs = (long[]) object;
                    int length = longs.length;
                    for (int i = 0; i < length; i++) {
                        long item = longs[i];
                        context.ensureOpen();
                        arrayWriter.value(item);
                    }
                } else if (object instanceof double[]) {
                    double[] doubles = (double[]) object;
                    int length = doubles.length;
                    for (int i = 0; i < length; i++) {
                        double item = doubles[i];
                        arrayWriter.value(item);
                    }
                } else {
                    if (object instanceof boolean[]) {
                        boolean[] booleans = (boolean[]) object;
                        int length = booleans.length;
                        for (int i = 0; i < length; i++) {
                            boolean item = booleans[i];
                            arrayWriter.value(item);
                        }
                    } else if (object instanceof Number[]) {
                        Number[] numbers = (Number[]) object;
                        int length = numbers.length;
                        for (int i = 0; i < length; i = i + 1) {
                            context.encodeValue(numbers[i]);
                        }
                    } else {
                        Object[] objects = (Object[]) object;
                        int length = objects.length;
                        for (int i = 0; i < length; i = i + 1) {
                            context.encodeValue(objects[i]);
                        }
                    }
                }
                arrayWriter.endArray();
            }
        } else if (object instanceof Collection) {
            Collection collection = (Collection) object;
            JsonWriter collectionWriter = context.writer;
            collectionWriter.beginArray();
            Iterator it = collection.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                context.encodeValue(next);
            }
            collectionWriter.endArray();
        } else if (object instanceof Map) {
            Map<Object, Object> map = (Map) object;
            JsonWriter mapWriter = context.writer;
            mapWriter.beginObject();
            // Each entry becomes a field through encodeField, so ignoreNullValues also drops map
            // entries whose value is null.
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                Object key = entry.getKey();
                // Keys must be Strings; a cast failure is rethrown as EncodingException. For
                // example, the key Integer 5 gives a message ending "got 5 of type class
                // java.lang.Integer instead."
                try {
                    context.encodeField(entry.getValue(), (String) key);
                } catch (ClassCastException e) {
                    throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), e);
                }
            }
            mapWriter.endObject();
        } else {
            // A registered ObjectEncoder writes its fields through this same context, between the
            // braces opened and closed here.
            ObjectEncoder objectEncoder = (ObjectEncoder) context.objectEncoders.get(object.getClass());
            if (objectEncoder != null) {
                JsonWriter objectWriter = context.writer;
                objectWriter.beginObject();
                objectEncoder.encode(object, context);
                objectWriter.endObject();
            } else {
                // A ValueEncoder must write exactly one bare value through the value-only add
                // overloads, which is why no braces are opened for it.
                ValueEncoder valueEncoder = (ValueEncoder) context.valueEncoders.get(object.getClass());
                if (valueEncoder != null) {
                    valueEncoder.encode(object, context);
                } else if (object instanceof Enum) {
                    String name = ((Enum) object).name();
                    context.add(name);
                } else {
                    // With a MapEntryEncoder of kind 1, a Map.Entry comes out as an object with
                    // key and value fields. With any other kind, encoding fails for this type.
                    JsonWriter fallbackWriter = context.writer;
                    fallbackWriter.beginObject();
                    context.fallbackEncoder.encode(object, context);
                    fallbackWriter.endObject();
                }
            }
        }
        return context;
    }

    /**
     * Writes a name and then a value, so the writer must currently be inside a JSON object. Map
     * bodies and encoder fields between the braces that encodeValue opens both meet this. Example:
     * a field named age with a null value writes nothing when nulls are ignored, and "age":null
     * otherwise.
     */
    public final JsonObjectEncoder encodeField(Object object, String name) throws IOException {
        if (this.ignoreNullValues) {
            if (object == null) {
                // Returning before name() keeps the field out of the output entirely.
                return this;
            }
            ensureOpen();
            this.writer.name(name);
            encodeValue(object);
            return this;
        }
        ensureOpen();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(name);
        if (object == null) {
            jsonWriter.nullValue();
        } else {
            encodeValue(object);
        }
        return this;
    }

    /**
     * Throws IllegalStateException when open is false; most write paths call it before touching
     * the writer.
     */
    public final void ensureOpen() {
        if (!this.open) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }

    @Override // encoders.ValueEncoderContext
    public final ValueEncoderContext add(String text) throws IOException {
        ensureOpen();
        this.writer.value(text);
        return this;
    }

    @Override // encoders.ValueEncoderContext
    public final ValueEncoderContext add(boolean flag) throws IOException {
        ensureOpen();
        this.writer.value(flag);
        return this;
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, long value) throws IOException {
        String name = fieldDescriptor.getName();
        ensureOpen();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(name);
        ensureOpen();
        jsonWriter.value(value);
        return this;
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, int value) throws IOException {
        String name = fieldDescriptor.getName();
        ensureOpen();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(name);
        ensureOpen();
        jsonWriter.value(value);
        return this;
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, Object object) throws IOException {
        encodeField(object, fieldDescriptor.getName());
        return this;
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext add(String name, Object object) throws IOException {
        return encodeField(object, name);
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext add(String name, double value) throws IOException {
        ensureOpen();
        this.writer.name(name);
        return (ObjectEncoderContext) add(value);
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext add(String name, int value) throws IOException {
        ensureOpen();
        this.writer.name(name);
        return (ObjectEncoderContext) add(value);
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext add(String name, long value) throws IOException {
        ensureOpen();
        this.writer.name(name);
        return (ObjectEncoderContext) add(value);
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext add(String name, boolean value) throws IOException {
        ensureOpen();
        this.writer.name(name);
        return (ObjectEncoderContext) add(value);
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, float value) throws IOException {
        return add(fieldDescriptor.getName(), (double) value);
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, double value) throws IOException {
        return add(fieldDescriptor.getName(), value);
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, boolean value) throws IOException {
        return add(fieldDescriptor.getName(), value);
    }

    /** Writes the fields of object into the object being written, without braces of its own. */
    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext inline(Object object) throws IOException {
        ObjectEncoder objectEncoder = object == null ? null : (ObjectEncoder) this.objectEncoders.get(object.getClass());
        // A null object and a class with no exact-match ObjectEncoder both fail here. Value
        // encoders and the fallback are not consulted for inlining.
        if (objectEncoder == null) {
            throw new EncodingException("Only objects with an ObjectEncoder can be inlined, got " + object);
        }
        objectEncoder.encode(object, this);
        return this;
    }

    // This context never hands out child contexts (open stays true), so nested objects are refused.
    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext nested(String name) throws IOException {
        throw new EncodingException("Nested contexts are not supported, field " + name);
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext nested(FieldDescriptor fieldDescriptor) throws IOException {
        // Delegates with the descriptor's name, so it fails with the same EncodingException.
        return nested(fieldDescriptor.getName());
    }

    @Override // encoders.ValueEncoderContext
    public final ValueEncoderContext add(float value) throws IOException {
        // Takes the same double path as the float field overload, with the same widening.
        return add((double) value);
    }

    @Override // encoders.ValueEncoderContext
    public final ValueEncoderContext add(double value) throws IOException {
        ensureOpen();
        this.writer.value(value);
        return this;
    }

    @Override // encoders.ValueEncoderContext
    public final ValueEncoderContext add(int value) throws IOException {
        ensureOpen();
        this.writer.value(value);
        return this;
    }

    @Override // encoders.ValueEncoderContext
    public final ValueEncoderContext add(long value) throws IOException {
        ensureOpen();
        this.writer.value(value);
        return this;
    }

    @Override // encoders.ValueEncoderContext
    public final ValueEncoderContext add(byte[] bytes) throws IOException {
        // Goes through encodeValue's byte[] branch rather than writing the bytes itself.
        encodeValue(bytes);
        return this;
    }
}
