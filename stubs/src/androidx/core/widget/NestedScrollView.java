// Stands in for AndroidX core's NestedScrollView (AAR only, not on the class path): a vertical
// scrolling FrameLayout. The app only hands it to the scroll feedback provider as a View.
package androidx.core.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class NestedScrollView extends FrameLayout {
    public NestedScrollView(Context context) {
        super(context);
    }
}
