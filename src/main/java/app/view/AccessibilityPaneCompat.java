package app.view;

import android.text.TextUtils;
import android.view.View;

import props.ViewProperty;

public final class AccessibilityPaneCompat extends ViewProperty {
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
	public final Object frameworkGet(View v) {
		// Kind 0 uses PrimaryViewText. Every other kind uses SecondaryViewText.
		switch (kind) {
			case 0:
				return v.getAccessibilityPaneTitle();
				
			default:
				return v.getStateDescription();
		}
	}
	
	@Override
	public final void frameworkSet(View v, CharSequence o) {
		switch (kind) {
			case 0:
				v.setAccessibilityPaneTitle(o);
				return;
				
			default:
				v.setStateDescription(o);
		}
	}
	
	@Override
	public final boolean shouldUpdate(Object o, CharSequence l) {
		switch (kind) {
			case 0:
				// Both values null count as equal, so null-to-null reports no update. A
				// non-CharSequence o throws ClassCastException.
				return !TextUtils.equals((CharSequence) o, l);
				
			default:
				return !TextUtils.equals((CharSequence) o, l);
		}
	}
}
