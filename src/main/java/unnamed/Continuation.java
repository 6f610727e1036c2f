package unnamed;

/**
 * Where a suspended computation goes on: resumeWith takes its value or a FailedResult.
 */
public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
