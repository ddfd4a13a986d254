// Stands in for AndroidX core's ViewCompat.AccessibilityViewProperty (AAR only, not on the class
// path): the base of a View accessibility property that the framework stores from frameworkMinSdk on.
// Only the members the app's subclass uses.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public abstract static class AccessibilityViewProperty {
        public int tagKey;
        public Class type;
        public int contentChangeType;
        public int frameworkMinSdk;

        public AccessibilityViewProperty(int tagKey) {
            this.tagKey = tagKey;
        }

        public abstract Object frameworkGet(View view);

        public abstract void frameworkSet(View view, CharSequence value);

        public abstract boolean shouldUpdate(Object oldValue, CharSequence newValue);
    }
}
