package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the byte stream of Flutter's standard message codec: bytes written little-endian.
 */
public final class CodecOutputStream extends ByteArrayOutputStream {
    public void writeLong(long value, int bytes) {
        for (int i = 0; i < bytes; i++) write((int) (value >>> 8 * i));
    }

    /**
     * Sizes below 254 take one byte; then 254 and two bytes, or 255 and four.
     */
    public void writeSize(int value) {
        if (value < 254) {
            write(value);
        } else if (value <= 0xffff) {
            write(254);
            writeLong(value, 2);
        } else {
            write(255);
            writeLong(value, 4);
        }
    }
}
