package unnamed;

/**
 * Kind 0 answers the result with the failure of an install, on the thread that runs it.
 */
public final class ErrorCallbackTask implements Runnable {
    public final int kind;
    public final MethodResult result;
    public final Exception error;

    public ErrorCallbackTask(int kind, MethodResult result, Exception error) {
        this.kind = kind;
        this.result = result;
        this.error = error;
    }

    @Override
    public void run() {
        result.error("install", error.getMessage(), null);
    }
}
