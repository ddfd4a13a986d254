/*
 * Checks the JSON text JsonObjectEncoder writes when set up with a fixed set of encoders: an
 * object encoder for SimpleEntry, value encoders for String and Boolean, and a MapEntryEncoder as
 * the fallback. The encode helper runs one value through a fresh encoder into a StringWriter and
 * returns the text. The first test compares the whole output for a map of mixed nested values,
 * with and without dropping nulls. The second checks that values with no matching encoder raise
 * EncodingException.
 */
package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.encoders.EncodingException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.BootApp;

/** The JSON object encoder, with the merged encoders it comes with (String, Boolean, Map.Entry, fallback). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class JsonObjectEncoderTest {
    /**
     * Builds a new encoder on every call, so nothing carries over from one encode to the next.
     */
    private static String encode(Object value, boolean ignoreNullValues) throws IOException {
        HashMap objectEncoders = new HashMap();
        objectEncoders.put(SimpleEntry.class, new MapEntryEncoder(1));
        HashMap valueEncoders = new HashMap();
        valueEncoders.put(String.class, new SimpleValueEncoder(0));
        valueEncoders.put(Boolean.class, new SimpleValueEncoder(1));
        StringWriter out = new StringWriter();
        JsonObjectEncoder encoder = new JsonObjectEncoder(new BufferedWriter(out), objectEncoders, valueEncoders,
                new MapEntryEncoder(0), ignoreNullValues);
        // The BufferedWriter keeps output until flushed, so without the flush the StringWriter
        // could hold partial or no text when it is read.
        encoder.encodeValue(value).writer.flush();
        return out.toString();
    }

    @Test
    public void writesNestedObjectsListsMapsAndValues() throws Exception {
        // A LinkedHashMap keeps insertion order, so the fields come out in the order the expected
        // string lists them.
        Map<String, Object> reading = new LinkedHashMap<>();
        reading.put("name", "Nadi");
        reading.put("steps", Arrays.asList(1200, 3400L));
        reading.put("rate", 72.5);
        reading.put("on", true);
        reading.put("none", null);
        // The byte array is written as one string ("AQID"), while the int array below is written
        // as a JSON array.
        reading.put("raw", new byte[] {1, 2, 3});
        reading.put("hours", new int[] {7, 8});
        // Each SimpleEntry becomes an object with "key" and "value" fields, nested here two levels
        // deep.
        reading.put("peak", new SimpleEntry<>("bpm", new SimpleEntry<>("max", 120)));

        assertEquals("{\"name\":\"Nadi\",\"steps\":[1200,3400],\"rate\":72.5,\"on\":true,\"none\":null,\"raw\":\"AQID\","
                + "\"hours\":[7,8],\"peak\":{\"key\":\"bpm\",\"value\":{\"key\":\"max\",\"value\":120}}}",
                encode(reading, false));
        // With ignoreNullValues a null field goes, name and all.
        Map<String, Object> sparse = new LinkedHashMap<>();
        // The null comes first, so dropping it must not leave a stray leading comma.
        sparse.put("none", null);
        sparse.put("on", false);
        assertEquals("{\"on\":false}", encode(sparse, true));
    }

    @Test
    public void unsupportedValuesRaiseTheEncodingError() {
        // A bare Object inside a list has no encoder, and the message names its class.
        EncodingException noEncoder = assertThrows(EncodingException.class,
                () -> encode(Arrays.asList(new Object()), false));
        assertEquals("Couldn't find encoder for type java.lang.Object", noEncoder.getMessage());
        // A map keyed by an Integer rather than a String fails too.
        assertThrows(EncodingException.class, () -> encode(Map.of(1, "one"), false));
    }
}
