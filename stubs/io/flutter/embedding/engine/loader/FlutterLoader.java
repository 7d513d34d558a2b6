// Stand-in for the Flutter engine host: the loader has no app bundle to load.
package io.flutter.embedding.engine.loader;

import android.content.Context;

public final class FlutterLoader {
    private boolean initialized;

    public void startInitialization(Context applicationContext) {
        initialized = true;
    }

    public boolean initialized() {
        return initialized;
    }

    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
