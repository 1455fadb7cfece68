// Stand-in for Flutter's FlutterLoader: nothing to load; a test may subclass it to fail.
package io.flutter.embedding.engine.loader;

import android.content.Context;

public class FlutterLoader {
    public void startInitialization(Context applicationContext) {
    }

    public void ensureInitializationComplete(Context applicationContext, String[] args) {
    }

    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
