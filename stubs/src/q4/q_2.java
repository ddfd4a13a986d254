// Stands in for Flutter's PluginRegistry.RequestPermissionsResultListener (decompiled name; b = onRequestPermissionsResult).
package q4;

public interface q_2 {
    boolean b(int requestCode, String[] permissions, int[] grantResults);
}
