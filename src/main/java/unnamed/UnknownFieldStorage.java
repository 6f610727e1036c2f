/*
 * Unknown fields kept in parallel tag and value arrays, of which only the first count entries
 * count. Equality and hashing read only those entries, so spare capacity never matters, and
 * mutable and memoizedSize play no part in either.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;

/**
 * Fields a message's schema does not know: count tags with their values. memoizedSize is -1
 * until sized.
 */
public final class UnknownFieldStorage {
    public int[] tags;
    public Object[] values;
    public int count;
    public int memoizedSize = -1;
    /**
     * When this is false, UnknownFieldsHelper copies the arrays into new mutable storage before
     * handing it out.
     */
    public boolean mutable;

    public UnknownFieldStorage(int count, int[] tags, Object[] values, boolean mutable) {
        this.count = count;
        this.tags = tags;
        this.values = values;
        this.mutable = mutable;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UnknownFieldStorage)) return false;
        UnknownFieldStorage other = (UnknownFieldStorage) obj;
        return count == other.count && Arrays.equals(tags, 0, count, other.tags, 0, count)
                && Arrays.equals(values, 0, count, other.values, 0, count);
    }

    @Override
    public int hashCode() {
        int hash = 17 + count;
        // Folds in each tag and then its value, in order, so equal entries give equal hashes; a
        // null value adds 0.
        for (int i = 0; i < count; i++) hash = (hash * 31 + tags[i]) * 31 + Objects.hashCode(values[i]);
        return hash;
    }
}
