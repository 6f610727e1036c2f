/*
 * Appends one message's unknown fields to another's by giving the target fresh mutable storage,
 * never by writing into its old arrays.
 */
package unnamed;

import java.util.Arrays;

public abstract class SchemaUtil {
    /**
     * Gives target new storage that holds its unknown fields followed by those of source.
     */
    public static void mergeUnknownFields(UnknownFieldsHelper helper, Object target, Object source) {
        GeneratedMessageLite message = (GeneratedMessageLite) target;
        UnknownFieldStorage a = message.unknownFields;
        UnknownFieldStorage b = ((GeneratedMessageLite) source).unknownFields;
        // When the source has no entries, the target keeps its storage as it was, even if that
        // storage is immutable.
        if (b.count == 0) return;
        int n = a.count + b.count;
        // copyOf pads up to n, and the source's entries then fill slots a.count to n-1; for
        // example, 2 entries plus 3 entries give 5 slots.
        int[] tags = Arrays.copyOf(a.tags, n);
        System.arraycopy(b.tags, 0, tags, a.count, b.count);
        Object[] values = Arrays.copyOf(a.values, n);
        System.arraycopy(b.values, 0, values, a.count, b.count);
        message.unknownFields = new UnknownFieldStorage(n, tags, values, true);
    }
}
