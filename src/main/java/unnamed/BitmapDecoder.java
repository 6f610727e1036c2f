/*
 * Decodes a ByteBuffer into a Bitmap through ImageDecoder and resizes the result to the target
 * size from the options. Variant 0 adds a fallback for when the parent decoder returns null: it
 * decodes the raw bytes with BitmapFactory as ARGB_8888 and rotates the bitmap by the requested
 * degrees before resizing. Any other variant only resizes the parent's result.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class BitmapDecoder extends ImageDecoder {
    public final int variant;

    public BitmapDecoder(BitmapPool bitmapPool, int variant) {
        super(11, bitmapPool);

        this.variant = variant;
    }

    @Override
    public final Bitmap decode(ByteBuffer byteBuffer, DecodeOptions size) {
        switch (variant) {
            case 0:
                Bitmap decoded = super.decode(byteBuffer, size);
                if (decoded == null) {
                    // Copying the bytes out moves the buffer position to its limit, and rewind
                    // then puts it back at zero so the buffer can be read again.
                    byte[] bytes = new byte[byteBuffer.remaining()];
                    byteBuffer.get(bytes);
                    ((Buffer) byteBuffer).rewind();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    if (decoded != null && size.rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(size.rotation);
                        // The rotated copy replaces the source, which is recycled at once to free
                        // its pixels.
                        Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                        decoded.recycle();
                        decoded = rotated;
                        return Equality.resize(decoded, size.targetSize);
                    }
                    return Equality.resize(decoded, size.targetSize);
                }
                return decoded;
            default:
                return Equality.resize(super.decode(byteBuffer, size), size.targetSize);
        }
    }
}
