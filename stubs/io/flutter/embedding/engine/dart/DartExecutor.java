// Stand-in for the Flutter engine host: runs no Dart; calls sent on a channel go to the handler the app set for it.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartEntrypoint entrypoint;

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        this.entrypoint = dartEntrypoint;
    }

    public DartEntrypoint getEntrypoint() {
        return entrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
    }

    /** A call from the Dart side (a driver or test stands in for it) reaches the app's handler. */
    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** A call from the app to Dart: no Dart runs here, so nothing implements it. */
    @Override
    public void invokeDart(String channel, MethodCall call, MethodChannel.Result result) {
        if (result != null) result.notImplemented();
    }

    public void clear() {
        handlers.clear();
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointLibrary;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this(pathToBundle, null, dartEntrypointFunctionName);
        }

        public DartEntrypoint(String pathToBundle, String dartEntrypointLibrary, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointLibrary = dartEntrypointLibrary;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }
}
