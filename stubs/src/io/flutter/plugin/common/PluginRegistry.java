// Stands in for the part of Flutter's io.flutter.plugin.common.PluginRegistry the code names: the listener of
// permission-request results.
package io.flutter.plugin.common;

public final class PluginRegistry {
    private PluginRegistry() {
    }

    public interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
