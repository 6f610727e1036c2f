package unnamed;

/**
 * Sizes of encoded fields: varints take 7 bits a byte.
 */
public abstract class CodedOutputStream {
    public static int computeUInt32SizeNoTag(int value) {
        int size = 1;
        while ((value >>>= 7) != 0) size++;
        return size;
    }

    /**
     * A tag is the field number shifted past the three wire-type bits.
     */
    public static int computeTagSize(int fieldNumber) {
        return computeUInt32SizeNoTag(fieldNumber << 3);
    }

    public static int computeBytesSize(int fieldNumber, FieldValue value) {
        int length = value.size();
        return computeTagSize(fieldNumber) + computeUInt32SizeNoTag(length) + length;
    }
}
