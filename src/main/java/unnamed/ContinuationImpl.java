package unnamed;

/**
 * A suspend function's state machine: resuming runs invokeSuspend and hands what it returns, or
 * what it threw, to the completion.
 */
public abstract class ContinuationImpl implements Continuation {
    public final Continuation completion;

    public ContinuationImpl(Continuation completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public CoroutineContext getContext() {
        return completion.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = invokeSuspend(result);
        } catch (Throwable e) {
            outcome = new FailedResult(e);
        }
        completion.resumeWith(outcome);
    }
}
