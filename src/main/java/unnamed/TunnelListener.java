package unnamed;

import org.json.JSONArray;

/**
 * Kind 0 hands status tags to the Dart side's event sink; kind 1 tells whether a JSONArray holds
 * a name.
 */
public final class TunnelListener {
    public final int kind;
    public final Object payload;

    public TunnelListener(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    public Object invoke(Object name) {
        JSONArray array = (JSONArray) payload;
        for (int i = 0; i < array.length(); i++) {
            if (Equality.areEqual(array.opt(i), name)) return true;
        }
        return false;
    }

    public void onEvent(String tag) {
        ((EventSink) payload).success(tag);
    }
}
