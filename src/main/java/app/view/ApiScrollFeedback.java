package app.view;

import android.view.ScrollFeedbackProvider;

import androidx.core.widget.NestedScrollView;

/**
 * The provider is bound once to the given view. Each call is forwarded with its arguments in the
 * same order.
 */
public final class ApiScrollFeedback implements ScrollFeedbackCallback {
	public final ScrollFeedbackProvider provider;
	
	public ApiScrollFeedback(NestedScrollView v) {
		provider = ScrollFeedbackProvider.createProvider(v);
	}
	
	@Override
	public final void onScrollLimit(int v, int v2, int v3, boolean b) {
		provider.onScrollLimit(v, v2, v3, b);
	}
	
	@Override
	public final void onScrollProgress(int v, int v2, int v3, int v4) {
		provider.onScrollProgress(v, v2, v3, v4);
	}
}
