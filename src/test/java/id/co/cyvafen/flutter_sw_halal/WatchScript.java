package id.co.cyvafen.flutter_sw_halal;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import start.Start;

/** Start scripts for the watch tests: the Dart side listens to the watch events, and the stand-in watch is in range. */
final class WatchScript {
    static final String CALL = "call id.co.cyvafen.crpprobe/method ";
    static final String RESULT = "result id.co.cyvafen.crpprobe/method ";
    static final String WATCH = "C0:FF:EE:00:00:01";
    static final String CONNECT = CALL + "connect {\"mac\":\"" + WATCH + "\"}";
    static final String GRANT = "grant 1001 android.permission.BLUETOOTH_SCAN=1 android.permission.BLUETOOTH_CONNECT=1";

    private WatchScript() {
    }

    /** Runs the lines after listening to the watch events, with the scan permissions granted unless told. */
    static String run(boolean granted, String... lines) throws Exception {
        List<String> script = new ArrayList<>(Arrays.asList("listen id.co.cyvafen.crpprobe/events",
                "watch advertise " + WATCH + " SW-1 -55"));
        if (granted) {
            script.add(GRANT);
        }
        script.addAll(Arrays.asList(lines));
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Start.run(script, new PrintStream(printed, true));
        return printed.toString();
    }

    /** Runs the lines on a link that is up: permissions granted, the app connected to the watch. */
    static String connected(String... lines) throws Exception {
        List<String> script = new ArrayList<>(List.of(CONNECT));
        script.addAll(Arrays.asList(lines));
        return run(true, script.toArray(new String[0]));
    }

    /** The line the Dart side prints for a watch event. */
    static String event(String label, String info) {
        return "event id.co.cyvafen.crpprobe/events {\"info\":\"" + info + "\",\"label\":\"" + label + "\"}";
    }

    /** A red square PNG file of that size, as a call's argument: {"$file":"<path>"}. */
    static String png(int size) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = File.createTempFile("face", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "{\"$file\":\"" + file + "\"}";
    }

    static int count(String out, String text) {
        return out.split(Pattern.quote(text), -1).length - 1;
    }
}
