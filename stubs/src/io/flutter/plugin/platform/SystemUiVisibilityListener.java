// Stands in for PlatformPlugin's system-UI visibility listener (an anonymous class in Flutter): plugin is the
// PlatformPlugin it reports to.
package io.flutter.plugin.platform;

public final class SystemUiVisibilityListener {
    public PlatformPlugin plugin;
}
