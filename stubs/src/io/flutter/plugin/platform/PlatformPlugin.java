// Stands in for Flutter's PlatformPlugin: platformChannel is its platform channel (a ScanAnswer whose target is the
// method channel "flutter/platform").
package io.flutter.plugin.platform;

import scan.ScanAnswer;

public final class PlatformPlugin {
    public ScanAnswer platformChannel;
}
