// Stands in for the registrant the Flutter tool generates from pubspec.yaml: it registers each pub plugin with the
// engine. No pub plugin is part of this build (the app's own channels are set up by SmartwatchApplication).
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
