/*
 * Joins two byte arrays into a new one, first's bytes then second's; lengths 2 and 3 give 5.
 */
package unnamed;

import java.util.Arrays;

public abstract class ByteArrayHelpers {
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }
}
