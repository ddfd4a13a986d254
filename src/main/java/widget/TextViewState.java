package widget;

import android.graphics.Typeface;

/**
 * What a text view's font loader keeps between the request and the answer: whether a font is still
 * wanted, the typeface it got, and the style to apply it with.
 */
public final class TextViewState {
    public boolean enabled;
    public Typeface typeface;
    public int style;
}
