// Stands in for Flutter's AccessibilityBridge StringAttribute (decompiled name): a span start a, end b and type c.
package io.flutter.view;

public class k_2 {
    public int a;
    public int b;
    public int c;
}
