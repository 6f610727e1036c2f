package unnamed;

import android.graphics.Bitmap;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes with the platform's ImageDecoder (API 28 on); null on older levels or when the data
 * cannot be decoded, so subclasses can fall back.
 */
public class ImageDecoder {
    public final int kind;
    public final BitmapPool pool;

    public ImageDecoder(int kind, BitmapPool pool) {
        this.kind = kind;
        this.pool = pool;
    }

    public Bitmap decode(ByteBuffer byteBuffer, DecodeOptions options) {
        if (Build.VERSION.SDK_INT < 28) return null;
        try {
            return android.graphics.ImageDecoder.decodeBitmap(
                    android.graphics.ImageDecoder.createSource(byteBuffer.duplicate()),
                    (decoder, info, source) -> decoder.setAllocator(android.graphics.ImageDecoder.ALLOCATOR_SOFTWARE));
        } catch (IOException e) {
            return null;
        }
    }
}
