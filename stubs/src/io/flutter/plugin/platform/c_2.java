// Stands in for PlatformPlugin's system-UI visibility listener (decompiled name): b is the plugin it reports to.
package io.flutter.plugin.platform;

public final class c_2 {
    public d_2 b;
}
