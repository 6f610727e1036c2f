package unnamed;

/**
 * The default display's frame interval in nanoseconds, and the engine told of its rate.
 */
public final class RefreshRateTracker {
    public long refreshInterval;
    public final FlutterJNI listener;

    public RefreshRateTracker(FlutterJNI listener) {
        this.listener = listener;
    }
}
