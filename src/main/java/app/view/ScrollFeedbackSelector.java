package app.view;

import android.os.Build;

import androidx.core.widget.NestedScrollView;

import scroll.FallbackScrollFeedback;

public final class ScrollFeedbackSelector {
	public final ScrollFeedbackCallback feedback;
	
	public ScrollFeedbackSelector(NestedScrollView v) {
		// The platform provider exists from API 35 on
		if (Build.VERSION.SDK_INT >= 35) {
			feedback = new ApiScrollFeedback(v);
			
			return;
		}
		// Each branch assigns feedback exactly once, so the final field is always set.
		feedback = new FallbackScrollFeedback(2);
	}
}
