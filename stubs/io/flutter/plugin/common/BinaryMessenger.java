// Stand-in for the Flutter engine host: the messenger between the app's channels and the (absent) Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call, MethodChannel.Result result);

    void invokeDart(String channel, MethodCall call, MethodChannel.Result result);
}
