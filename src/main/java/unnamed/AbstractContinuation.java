package unnamed;

/**
 * A cancellable continuation over delegate, resumed in resumeMode; subclasses say what failure
 * a cancelled parent job resumes it with.
 */
public abstract class AbstractContinuation implements Continuation {
    public final int resumeMode;
    public final Continuation delegate;

    public AbstractContinuation(int resumeMode, Continuation delegate) {
        this.resumeMode = resumeMode;
        this.delegate = delegate;
    }

    public abstract Throwable getFailure(Job job);

    public abstract String getName();

    @Override
    public CoroutineContext getContext() {
        return delegate.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        delegate.resumeWith(result);
    }

    @Override
    public String toString() {
        return getName() + "(" + delegate + ")";
    }
}
