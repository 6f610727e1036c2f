package unnamed;

/**
 * A job finishing after a failure, which it keeps as its root cause.
 */
public final class CompletingState {
    public final Throwable rootCause;

    public CompletingState(Throwable rootCause) {
        this.rootCause = rootCause;
    }

    public Throwable rootCause() {
        return rootCause;
    }
}
