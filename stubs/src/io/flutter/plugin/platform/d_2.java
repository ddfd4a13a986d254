// Stands in for Flutter's PlatformPlugin (decompiled name): b is its platform channel (a ScanAnswer whose target is
// the method channel "flutter/platform").
package io.flutter.plugin.platform;

import scan.ScanAnswer;

public final class d_2 {
    public ScanAnswer b;
}
