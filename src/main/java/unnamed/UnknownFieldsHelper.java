package unnamed;

import java.util.Arrays;

/**
 * Access to a lite message's unknown fields.
 */
public final class UnknownFieldsHelper {
    /**
     * The message's storage, first replaced by a mutable copy when it is immutable.
     */
    public static UnknownFieldStorage mutableUnknownFields(Object message) {
        GeneratedMessageLite lite = (GeneratedMessageLite) message;
        UnknownFieldStorage s = lite.unknownFields;
        if (!s.mutable) {
            s = new UnknownFieldStorage(s.count, Arrays.copyOf(s.tags, s.count), Arrays.copyOf(s.values, s.count), true);
            lite.unknownFields = s;
        }
        return s;
    }
}
