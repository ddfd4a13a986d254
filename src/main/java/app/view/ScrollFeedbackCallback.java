/*
 * Receives scroll-limit and scroll-progress events for an input device, source and axis.
 */
package app.view;

public interface ScrollFeedbackCallback {
	void onScrollLimit(int inputDeviceId, int source, int axis, boolean isStart);
	
	void onScrollProgress(int inputDeviceId, int source, int axis, int deltaInPixels);
}
