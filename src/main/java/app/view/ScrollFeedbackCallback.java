package app.view;

/**
 * ApiScrollFeedback passes these arguments to the platform provider unchanged.
 */
public interface ScrollFeedbackCallback {
	void onScrollLimit(int v, int v2, int v3, boolean b);
	
	void onScrollProgress(int v, int v2, int v3, int v4);
}
