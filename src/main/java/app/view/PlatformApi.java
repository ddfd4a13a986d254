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

/**
 * Each method calls one platform API directly, so callers must reach it only on SDK levels that
 * have that API.
 */
public abstract class PlatformApi {
	public static String[] digitStrings(DecimalFormatSymbols s) {
		return s.getDigitStrings();
	}
	
	public static long longVersionCode(PackageInfo p) {
		return p.getLongVersionCode();
	}
	
	/**
	 * The argument must be an Icon or null; anything else throws ClassCastException. The same
	 * holds for the other Object-taking icon methods.
	 */
	public static int iconResId(Object i) {
		// Icon.getResId throws unless the icon is a resource icon, so check iconType first.
		return ((Icon) i).getResId();
	}
	
	public static String iconResPackage(Object i) {
		return ((Icon) i).getResPackage();
	}
	
	public static int safeInsetBottom(DisplayCutout c) {
		return c.getSafeInsetBottom();
	}
	
	public static int safeInsetLeft(DisplayCutout c) {
		return c.getSafeInsetLeft();
	}
	
	public static int safeInsetRight(DisplayCutout c) {
		return c.getSafeInsetRight();
	}
	
	public static int safeInsetTop(DisplayCutout c) {
		return c.getSafeInsetTop();
	}
	
	public static int scaledHoverSlop(ViewConfiguration c) {
		return c.getScaledHoverSlop();
	}
	
	public static PrecomputedText.Params textMetricsParams(TextView t) {
		return t.getTextMetricsParams();
	}
	
	public static int iconType(Object i) {
		return ((Icon) i).getType();
	}
	
	public static Uri iconUri(Object i) {
		return ((Icon) i).getUri();
	}
	
	public static void setFirstBaselineToTop(TextView v, int h) {
		v.setFirstBaselineToTopHeight(h);
	}
	
	public static void clearSemanticAction(Notification.Action.Builder b) {
		// Zero is SEMANTIC_ACTION_NONE.
		b.setSemanticAction(0);
	}
	
	public static boolean shouldShowMenuShortcuts(ViewConfiguration c) {
		return c.shouldShowMenuShortcutsWhenKeyboardPresent();
	}
}
