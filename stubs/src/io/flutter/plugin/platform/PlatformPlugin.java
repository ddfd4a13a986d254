// Stands in for Flutter's PlatformPlugin: platformChannel is its platform channel (a G_2 whose f_2 is the method
// channel "flutter/platform").
package io.flutter.plugin.platform;

import androidx.lifecycle.G_2;

public final class PlatformPlugin {
    public G_2 platformChannel;
}
