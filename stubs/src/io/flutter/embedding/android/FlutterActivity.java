// Stands in for Flutter's io.flutter.embedding.android.FlutterActivity: hosts the Flutter UI of the engine cached
// under getCachedEngineId(). The UI itself is drawn by the Dart side, so the view here is empty.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity {
    public FlutterEngine flutterEngine;

    public String getCachedEngineId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getCachedEngineId();
        flutterEngine = id == null || FlutterEngineCache.INSTANCE == null ? null : FlutterEngineCache.INSTANCE.engines.get(id);
        if (flutterEngine == null) {
            throw new IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache: '" + id + "'");
        }
        setContentView(new FrameLayout(this));
    }
}
