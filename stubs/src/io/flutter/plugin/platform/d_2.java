// Stands in for Flutter's PlatformPlugin (decompiled name): b is its platform channel (a G_2 whose target is the
// method channel "flutter/platform").
package io.flutter.plugin.platform;

import androidx.lifecycle.G_2;

public final class d_2 {
    public G_2 b;
}
