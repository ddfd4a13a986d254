package widget;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets a typeface on a view from the view's own message queue.
 */
public final class TypefacePostTask implements Runnable {
    private final TextView view;
    private final Typeface typeface;
    private final int style;

    public TypefacePostTask(TextView view, Typeface typeface, int style) {
        this.view = view;
        this.typeface = typeface;
        this.style = style;
    }

    @Override
    public void run() {
        this.view.setTypeface(this.typeface, this.style);
    }
}
