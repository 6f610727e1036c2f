package unnamed;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Stand-in for the Flutter engine: named method channels and event channels between the app's
 * handlers and the Dart side (played by the runner and tests). Values cross through the
 * standard codec, so each side gets what Flutter would hand it.
 */
public final class FlutterEngine {
    public final FlutterJNI jni = new FlutterJNI();
    public final HashMap<String, MethodCallHandler> methodHandlers = new HashMap<>();
    public final HashMap<String, StreamHandler> streamHandlers = new HashMap<>();
    public final BaseValueCodec codec = new BaseValueCodec();

    public Object transfer(Object value) {
        CodecOutputStream out = new CodecOutputStream();
        codec.writeValue(out, value);
        return codec.readValue(ByteBuffer.wrap(out.toByteArray()));
    }

    public void setMethodCallHandler(String channel, MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    public void setStreamHandler(String channel, StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    /**
     * The Dart side's call; as in Flutter, a handler's exception answers "error" and a channel
     * without a handler answers not-implemented.
     */
    public void invokeMethod(String channel, String method, Object arguments, MethodResult result) {
        MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, transfer(arguments)), new MethodResult() {
                public void success(Object value) {
                    result.success(transfer(value));
                }

                public void error(String code, String message, Object details) {
                    result.error(code, message, transfer(details));
                }

                public void notImplemented() {
                    result.notImplemented();
                }
            });
        } catch (Exception e) {
            result.error("error", e.getMessage(), null);
        }
    }

    public void listen(String channel, EventSink events) {
        streamHandlers.get(channel).onListen(null, event -> events.success(transfer(event)));
    }

    public void cancel(String channel) {
        streamHandlers.get(channel).onCancel(null);
    }
}
