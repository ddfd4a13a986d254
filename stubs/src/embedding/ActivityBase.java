// Stands in for Flutter's FlutterActivity (decompiled name embedding.ActivityBase): hosts the Flutter UI of the
// engine cached under getCachedEngineId(). The UI itself is drawn by the Dart side, so the view here is empty.
package embedding;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import engine.EngineCache;
import engine.EngineHost;

public class ActivityBase extends Activity {
    public EngineHost flutterEngine;

    public String getCachedEngineId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getCachedEngineId();
        flutterEngine = id == null || EngineCache.INSTANCE == null ? null : EngineCache.INSTANCE.engines.get(id);
        if (flutterEngine == null) {
            throw new IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache: '" + id + "'");
        }
        setContentView(new FrameLayout(this));
    }
}
