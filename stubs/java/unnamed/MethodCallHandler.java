package unnamed;

import java.io.IOException;

import org.json.JSONException;

/**
 * Stand-in for Flutter's MethodChannel.MethodCallHandler.
 */
public interface MethodCallHandler {
    /**
     * Unlike Flutter's handler, this one may throw checked IOException and JSONException.
     */
    void onMethodCall(MethodCall call, MethodResult result) throws IOException, JSONException;
}
