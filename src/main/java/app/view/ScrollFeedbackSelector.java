/*
 * Chooses a scroll feedback implementation once, by SDK level, and exposes it through the final
 * feedback field.
 */
package app.view;

import android.os.Build;

import androidx.core.widget.NestedScrollView;

import scroll.FallbackScrollFeedback;

public final class ScrollFeedbackSelector {
	public final ScrollFeedbackCallback feedback;
	
	public ScrollFeedbackSelector(NestedScrollView view) {
		// The platform provider exists from API 35 on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			feedback = new ApiScrollFeedback(view);
			
			return;
		}
		// Below that level the fallback is used instead.
		feedback = new FallbackScrollFeedback(2);
	}
}
