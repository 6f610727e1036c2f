/*
 * Continuation bound to a Deferred that, when asked for a job's failure, reports the deferred's
 * own error first: the root cause of a completing state, then the cause of a failed result, and
 * only otherwise the job's cancellation exception.
 */
package unnamed;

public final class AwaitContinuation extends AbstractContinuation {
    public final Deferred deferred;

    public AwaitContinuation(Continuation continuation, Deferred deferred) {
        super(1, continuation);
        this.deferred = deferred;
    }

    @Override
    public final Throwable getFailure(Job job) {
        Object state = deferred.getState();
        if (state instanceof CompletingState) {
            Throwable rootCause = ((CompletingState) state).rootCause();
            if (rootCause != null) {
                return rootCause;
            }
        }
        if (state instanceof FailedResult) {
            return ((FailedResult) state).cause;
        }
        return job.getCancellationException();
    }

    @Override
    public final String getName() {
        return "AwaitContinuation";
    }
}
