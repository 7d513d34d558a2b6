// Stand-in for the Flutter engine host: a fragment over a cached engine that draws nothing (no Dart runs).
package io.flutter.embedding.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterFragment extends Fragment {
    private String cachedEngineId;
    private boolean destroyEngineWithFragment;

    public static CachedEngineFragmentBuilder withCachedEngine(String engineId) {
        return new CachedEngineFragmentBuilder(engineId);
    }

    /**
     * Null when the id isn't cached; Flutter throws on attach instead.
     */
    public FlutterEngine getFlutterEngine() {
        return FlutterEngineCache.getInstance().get(cachedEngineId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty FrameLayout, where Flutter returns a view drawing the engine's UI.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (destroyEngineWithFragment && getFlutterEngine() != null) {
            getFlutterEngine().destroy();
            FlutterEngineCache.getInstance().remove(cachedEngineId);
        }
    }

    public static class CachedEngineFragmentBuilder {
        private final String engineId;
        private boolean destroyEngineWithFragment;

        CachedEngineFragmentBuilder(String engineId) {
            this.engineId = engineId;
        }

        public CachedEngineFragmentBuilder destroyEngineWithFragment(boolean destroyEngineWithFragment) {
            this.destroyEngineWithFragment = destroyEngineWithFragment;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            FlutterFragment fragment = new FlutterFragment();
            fragment.cachedEngineId = engineId;
            fragment.destroyEngineWithFragment = destroyEngineWithFragment;
            return (T) fragment;
        }
    }
}
