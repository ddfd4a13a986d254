/*
 * Checks the view helpers under Robolectric, each on objects it builds itself. It covers how
 * AccessibilityPaneCompat stores a text through the framework, reads it back and decides whether a
 * new text needs an update. It checks that RequestState.toString changes its format with the kind
 * it was built with, and that ScrollFeedbackSelector picks its feedback class from
 * Build.VERSION.SDK_INT. The last test checks that the PlatformApi wrappers read values from
 * PackageInfo, Icon and DisplayCutout and change a Notification.Action.Builder. The static SDK_INT
 * is the only state one test changes, and that test sets it back before it returns.
 */
package app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Insets;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.widget.NestedScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import scroll.FallbackScrollFeedback;

import start.BootApp;

/** The view helpers (pane title, state description, scroll feedback, API 28 helpers, RequestState's text). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class ViewHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void paneTitleStateDescriptionAndRequestText() {
        View view = new View(context);
        // The two instances differ mainly in their content change type, one for a pane title and
        // one for a state description, so each test line shows that the two texts stay apart on
        // the same view.
        AccessibilityPaneCompat paneTitle = new AccessibilityPaneCompat(1, CharSequence.class,
                AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_TITLE, 28, 0);
        AccessibilityPaneCompat stateDescription = new AccessibilityPaneCompat(2, CharSequence.class,
                AccessibilityEvent.CONTENT_CHANGE_TYPE_STATE_DESCRIPTION, 30, 3);
        paneTitle.frameworkSet(view, "Jam tangan");
        stateDescription.frameworkSet(view, "Terhubung");
        assertEquals("Jam tangan", paneTitle.frameworkGet(view).toString());
        assertEquals("Terhubung", stateDescription.frameworkGet(view).toString());
        // shouldUpdate is false when the stored text equals the new one and true when they differ.
        assertFalse(paneTitle.shouldUpdate(paneTitle.frameworkGet(view), "Jam tangan"));
        assertTrue(stateDescription.shouldUpdate(stateDescription.frameworkGet(view), "Terputus"));

        // The constructor argument picks the format: with 2, start value 1 prints as
        // state=INSTALLED and end as id; with 5, start prints as taskID and end as offset.
        RequestState face = new RequestState(2);
        face.start = 1;
        face.end = 7;
        assertEquals("WatchFace{state=INSTALLED, id=7}", face.toString());
        RequestState file = new RequestState(5);
        file.start = 3;
        file.end = 4096;
        assertEquals("FileRequestInfo{taskID=3, offset=4096}", file.toString());
    }

    @Test
    public void scrollFeedbackByApiLevel() {
        NestedScrollView view = new NestedScrollView(context);
        // At the runner's own SDK level the selector picks ApiScrollFeedback; at 34 it falls back.
        assertTrue(new ScrollFeedbackSelector(view).feedback instanceof ApiScrollFeedback);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 34);
        try {
            assertTrue(new ScrollFeedbackSelector(view).feedback instanceof FallbackScrollFeedback);
        } finally {
            // The static stays changed across the Robolectric sandbox, so it is set back in
            // finally even when the assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void api28Helpers() {
        PackageInfo info = new PackageInfo();
        // 0x100000002 has 1 in the high 32 bits and 2 in the low, so the check fails if only the
        // int part is returned.
        info.setLongVersionCode(0x100000002L);
        assertEquals(0x100000002L, PlatformApi.longVersionCode(info));

        Icon resource = Icon.createWithResource("id.co.cyvafen.flutter_sw_halal", 0x7f020001);
        assertEquals(Icon.TYPE_RESOURCE, PlatformApi.iconType(resource));
        assertEquals(0x7f020001, PlatformApi.iconResId(resource));
        assertEquals("id.co.cyvafen.flutter_sw_halal", PlatformApi.iconResPackage(resource));
        Icon face = Icon.createWithContentUri("content://faces/1");
        assertEquals(Icon.TYPE_URI, PlatformApi.iconType(face));
        assertEquals("content://faces/1", PlatformApi.iconUri(face).toString());

        // Each side gets a different inset, so a swapped side makes one of the four checks fail.
        DisplayCutout cutout = new DisplayCutout(Insets.of(1, 2, 3, 4), null, null, null, null);
        assertEquals(1, PlatformApi.safeInsetLeft(cutout));
        assertEquals(2, PlatformApi.safeInsetTop(cutout));
        assertEquals(3, PlatformApi.safeInsetRight(cutout));
        assertEquals(4, PlatformApi.safeInsetBottom(cutout));

        Notification.Action.Builder action = new Notification.Action.Builder(null, "Balas", null)
                .setSemanticAction(Notification.Action.SEMANTIC_ACTION_REPLY);
        // The builder starts out as REPLY, so reading NONE after build shows the semantic action
        // was cleared.
        PlatformApi.clearSemanticAction(action);
        assertEquals(Notification.Action.SEMANTIC_ACTION_NONE, action.build().getSemanticAction());
    }
}
