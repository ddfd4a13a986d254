package app.view;

import android.text.TextUtils;
import android.view.View;

import androidx.core.view.ViewCompat.AccessibilityViewProperty;

public final class AccessibilityPaneCompat extends AccessibilityViewProperty {
	public final int kind;
	
	public AccessibilityPaneCompat(int tagKey, Class type, int contentChangeType, int frameworkMinSdk, int kind) {
		super(0);
		this.kind = kind;
		this.tagKey = tagKey;
		this.type = type;
		this.contentChangeType = contentChangeType;
		this.frameworkMinSdk = frameworkMinSdk;
	}
	
	@Override
	public final Object frameworkGet(View view) {
		// Kind 0 is the accessibility pane title. Every other kind is the state description.
		switch (kind) {
			case 0:
				return view.getAccessibilityPaneTitle();
				
			default:
				return view.getStateDescription();
		}
	}
	
	@Override
	public final void frameworkSet(View view, CharSequence value) {
		switch (kind) {
			case 0:
				view.setAccessibilityPaneTitle(value);
				return;
				
			default:
				view.setStateDescription(value);
		}
	}
	
	@Override
	public final boolean shouldUpdate(Object oldValue, CharSequence newValue) {
		switch (kind) {
			case 0:
				// Both values null count as equal, so null-to-null reports no update. A
				// non-CharSequence oldValue throws ClassCastException.
				return !TextUtils.equals((CharSequence) oldValue, newValue);
				
			default:
				return !TextUtils.equals((CharSequence) oldValue, newValue);
		}
	}
}
