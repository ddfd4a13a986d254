/*
 * Static pass-throughs that each call one Android framework getter or setter on an object the
 * caller hands in, returning the framework result unchanged, so call sites reach these platform
 * methods through a single class.
 */
package app.view;

import android.app.Notification;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Icon;
import android.icu.text.DecimalFormatSymbols;
import android.net.Uri;
import android.text.PrecomputedText;
import android.view.DisplayCutout;
import android.view.ViewConfiguration;
import android.widget.TextView;

public abstract class PlatformApi {
	public static String[] digitStrings(DecimalFormatSymbols symbols) {
		return symbols.getDigitStrings();
	}
	
	public static long longVersionCode(PackageInfo info) {
		return info.getLongVersionCode();
	}
	
	/**
	 * The icon arrives as Object and is cast to Icon, so passing anything else throws
	 * ClassCastException; iconResPackage, iconType and iconUri keep the same rule.
	 */
	public static int iconResId(Object icon) {
		return ((Icon) icon).getResId();
	}
	
	public static String iconResPackage(Object icon) {
		return ((Icon) icon).getResPackage();
	}
	
	/**
	 * Each of the four cutout methods reads one edge's safe inset straight from the cutout.
	 */
	public static int safeInsetBottom(DisplayCutout cutout) {
		return cutout.getSafeInsetBottom();
	}
	
	public static int safeInsetLeft(DisplayCutout cutout) {
		return cutout.getSafeInsetLeft();
	}
	
	public static int safeInsetRight(DisplayCutout cutout) {
		return cutout.getSafeInsetRight();
	}
	
	public static int safeInsetTop(DisplayCutout cutout) {
		return cutout.getSafeInsetTop();
	}
	
	public static int scaledHoverSlop(ViewConfiguration configuration) {
		return configuration.getScaledHoverSlop();
	}
	
	public static PrecomputedText.Params textMetricsParams(TextView textView) {
		return textView.getTextMetricsParams();
	}
	
	public static int iconType(Object icon) {
		return ((Icon) icon).getType();
	}
	
	public static Uri iconUri(Object icon) {
		return ((Icon) icon).getUri();
	}
	
	public static void setFirstBaselineToTop(TextView textView, int height) {
		textView.setFirstBaselineToTopHeight(height);
	}
	
	/**
	 * Sets SEMANTIC_ACTION_NONE, overwriting any semantic action set on the builder before.
	 */
	public static void clearSemanticAction(Notification.Action.Builder builder) {
		builder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
	}
	
	public static boolean shouldShowMenuShortcuts(ViewConfiguration configuration) {
		return configuration.shouldShowMenuShortcutsWhenKeyboardPresent();
	}
}
