/*
 * Serves an in-memory byte array to Android media APIs as a MediaDataSource; the array is kept by
 * reference, not copied.
 */
package unnamed;

import android.media.MediaDataSource;

public final class ByteArrayMediaSource extends MediaDataSource {

    public final byte[] bytes;

    public ByteArrayMediaSource(byte[] arr) {
        this.bytes = arr;
    }

    @Override
    public final void close() {
    }

    @Override
    public final long getSize() {
        return (long)this.bytes.length;
    }

    @Override
    public final int readAt(long pos, byte[] buffer, int offset, int size) {
        // A read at or past the end returns -1 for end of stream, and a read that runs past the
        // end is shortened: with 10 bytes, pos 8 and size 4, 2 bytes are copied.
        if (pos >= (long)this.bytes.length) {
            return -1;
        } else if (size + pos > (long)this.bytes.length) {
            size = (int)((long)this.bytes.length - pos);
        }
        System.arraycopy(this.bytes, (int)pos, buffer, offset, size);
        return size;
    }
}
