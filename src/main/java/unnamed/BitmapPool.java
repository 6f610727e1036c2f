package unnamed;

/**
 * Where a decoder may hand bitmaps for reuse; the decoders here take none from it.
 */
public final class BitmapPool {
}
