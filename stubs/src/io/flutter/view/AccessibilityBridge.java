// Stands in for the span attributes of Flutter's AccessibilityBridge: StringAttribute (a span from start to end, of
// type type) and LocaleStringAttribute (a span with a locale tag).
package io.flutter.view;

public final class AccessibilityBridge {
    private AccessibilityBridge() {
    }

    public static class StringAttribute {
        public int start;
        public int end;
        public int type;
    }

    public static class LocaleStringAttribute extends StringAttribute {
        public String locale;
    }
}
