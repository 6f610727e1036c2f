package unnamed;

/**
 * Degrees to rotate a decoded image by, and the size its longer side is scaled down to.
 */
public final class DecodeOptions {
    public final int rotation;
    public final int targetSize;

    public DecodeOptions(int rotation, int targetSize) {
        this.rotation = rotation;
        this.targetSize = targetSize;
    }
}
