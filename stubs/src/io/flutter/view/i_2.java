// Stands in for Flutter's AccessibilityBridge LocaleStringAttribute (decompiled name): a span with locale tag d.
package io.flutter.view;

public class i_2 extends k_2 {
    public String d;
}
