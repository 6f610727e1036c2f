package unnamed;

import java.util.Arrays;

/**
 * An immutable run of bytes, equal to another with the same bytes.
 */
public final class FieldValue {
    public final byte[] bytes;

    public FieldValue(byte[] bytes) {
        this.bytes = bytes;
    }

    public int size() {
        return bytes.length;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FieldValue && Arrays.equals(bytes, ((FieldValue) obj).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
