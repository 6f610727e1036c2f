/*
 * Keeps keys sorted for binarySearchLongs; put overwrites an existing key, reuses a deleted slot,
 * or inserts by shifting.
 */
package unnamed;

import java.util.Arrays;

/**
 * Sorted long keys with their values. A removed value is marked DELETED and garbage set; put
 * compacts such slots away before it grows the arrays.
 */
public final class LongKeyedArray {
    public static final Object DELETED = new Object();
    public long[] keys;
    public Object[] values;
    public int size;
    public boolean garbage;

    public void put(long key, Object value) {
        int i = Equality.binarySearchLongs(keys, size, key);
        if (i >= 0) {
            values[i] = value;
            return;
        }
        i = ~i;
        // A DELETED slot exactly where the key belongs is reused without shifting; with keys [1,
        // 5] and 5 deleted, put(4) lands at index 1.
        if (i < size && values[i] == DELETED) {
            keys[i] = key;
            values[i] = value;
            return;
        }
        // Compaction runs only when the arrays are full, then the key is searched again because
        // the indexes shifted.
        if (garbage && size >= keys.length) {
            int n = 0;
            for (int j = 0; j < size; j++) {
                if (values[j] != DELETED) {
                    keys[n] = keys[j];
                    values[n++] = values[j];
                }
            }
            Arrays.fill(values, n, size, null);
            size = n;
            garbage = false;
            i = ~Equality.binarySearchLongs(keys, size, key);
        }
        if (size >= keys.length) {
            // Doubling plus one also grows an empty array, so 0 becomes 1 and 4 becomes 9.
            keys = Arrays.copyOf(keys, size * 2 + 1);
            values = Arrays.copyOf(values, size * 2 + 1);
        }
        // Moves the tail right one slot to open index i, keeping the keys sorted.
        System.arraycopy(keys, i, keys, i + 1, size - i);
        System.arraycopy(values, i, values, i + 1, size - i);
        keys[i] = key;
        values[i] = value;
        size++;
    }
}
