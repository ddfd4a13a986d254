// Stands in for Flutter's io.flutter.util.TraceSection: a trace section whose name is cut to the 127 characters
// Android allows.
package io.flutter.util;

import android.os.Trace;

public final class TraceSection {
    public static void begin(String sectionName) {
        Trace.beginSection(sectionName.length() < 124 ? sectionName : sectionName.substring(0, 124) + "...");
    }
}
