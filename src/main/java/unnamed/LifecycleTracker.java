package unnamed;

/**
 * Keeps the last lifecycle event handed to it.
 */
public final class LifecycleTracker {
    public LifecycleEvent lastEvent;

    public void handleLifecycleEvent(LifecycleEvent event) {
        lastEvent = event;
    }
}
