// Stands in for AndroidX core's ScrollFeedbackProviderCompat stub implementation (AAR only): before
// API 35 the platform has no scroll feedback provider, so scroll limits and progress give no feedback.
package scroll;

import app.view.ScrollFeedbackCallback;

public final class FallbackScrollFeedback implements ScrollFeedbackCallback {
    public final int kind;

    public FallbackScrollFeedback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onScrollLimit(int inputDeviceId, int source, int axis, boolean isStart) {
    }

    @Override
    public void onScrollProgress(int inputDeviceId, int source, int axis, int deltaInPixels) {
    }
}
