package unnamed;

/**
 * A job with a result; its state is a CompletingState, a FailedResult or the value.
 */
public interface Deferred extends Job {
    Object getState();
}
