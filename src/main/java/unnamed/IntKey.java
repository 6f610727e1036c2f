package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache keyed by int that keeps at most maxSize entries, dropping the least recently used.
 */
public class IntKey {
    public final LinkedHashMap map;

    public IntKey(final int maxSize) {
        map = new LinkedHashMap(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > maxSize;
            }
        };
    }

    public final Object get(int key) {
        return map.get(key);
    }

    /**
     * Returns the value the key held before, or null.
     */
    public final Object put(int key, Object value) {
        return map.put(key, value);
    }
}
