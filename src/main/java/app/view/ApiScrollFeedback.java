/*
 * Forwards scroll-limit and scroll-progress events from the ScrollFeedbackCallback interface to a
 * platform ScrollFeedbackProvider built for the given NestedScrollView, adding no logic of its
 * own.
 */
package app.view;

import android.view.ScrollFeedbackProvider;

import androidx.core.widget.NestedScrollView;

public final class ApiScrollFeedback implements ScrollFeedbackCallback {
	public final ScrollFeedbackProvider provider;
	
	public ApiScrollFeedback(NestedScrollView view) {
		// Created once per wrapper, so both callbacks report to the same provider.
		provider = ScrollFeedbackProvider.createProvider(view);
	}
	
	@Override
	public final void onScrollLimit(int inputDeviceId, int source, int axis, boolean isStart) {
		provider.onScrollLimit(inputDeviceId, source, axis, isStart);
	}
	
	@Override
	public final void onScrollProgress(int inputDeviceId, int source, int axis, int deltaInPixels) {
		provider.onScrollProgress(inputDeviceId, source, axis, deltaInPixels);
	}
}
