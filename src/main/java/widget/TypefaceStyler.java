package widget;

import android.graphics.Typeface;

public final class TypefaceStyler {
    private TypefaceStyler() {
    }

    // Needs API 28: the typeface at the given weight (1-1000), italic or not.
    public static Typeface applyStyle(Typeface typeface, int weight, boolean italic) {
        return Typeface.create(typeface, weight, italic);
    }
}
