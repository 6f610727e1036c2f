package unnamed;

/**
 * The engine whose default font manager is prefetched off the main thread.
 */
public final class FontHolder {
    public final FlutterEngine host;

    public FontHolder(FlutterEngine host) {
        this.host = host;
    }
}
