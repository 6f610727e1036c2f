package unnamed;

/**
 * Sorted int keys with their values; the users search and insert in place.
 */
public final class IntKeyedArray {
    public static final Object DELETED = new Object();
    public int[] keys;
    public Object[] values;
    public int size;
}
