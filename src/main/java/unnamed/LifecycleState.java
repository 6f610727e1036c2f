package unnamed;

/**
 * How many activities are started and resumed, and which of pause and stop was sent.
 */
public final class LifecycleState {
    public final LifecycleTracker registry = new LifecycleTracker();
    public int startedCount;
    public int resumedCount;
    public boolean pauseSent;
    public boolean stopSent;
}
