package unnamed;

/**
 * Two shared continuation stubs, chosen by state. Instance 0 stands for a continuation that has
 * already finished: getContext and resumeWith throw, and toString gives the error text. Instance 1
 * returns the empty context and ignores any resume value.
 */
public final class CompletedContinuation implements Continuation {
    public static final CompletedContinuation complete = new CompletedContinuation(0);
    public static final CompletedContinuation resumed = new CompletedContinuation(1);
    public final int state;

    public CompletedContinuation(int i) {
        state = i;
    }

    private void discard(Object x) {

    }

    @Override
    public CoroutineContext getContext() {
        switch(state) {
            // Any use of the context after completion fails at once.
            case 0:throw new IllegalStateException("This continuation is already complete");
            default:return EmptyCoroutineContext.INSTANCE;
        }
    }

    @Override
    public void resumeWith(Object value) {
        switch(state) {
            case 0:{
                throw new IllegalStateException("This continuation is already complete");
            }
            default:{
                // Resume values are discarded without any effect.
                return;
            }
        }
    }

    @Override
    public String toString() {
        switch(state) {
            case 0:return "This continuation is already complete";
            default:return super.toString();
        }
    }


}
