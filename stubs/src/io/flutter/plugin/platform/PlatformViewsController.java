// Stands in for Flutter's PlatformViewsController: the engine keeps it; this app embeds no native views in its
// Flutter UI, so it has nothing else to do here.
package io.flutter.plugin.platform;

public final class PlatformViewsController {
}
