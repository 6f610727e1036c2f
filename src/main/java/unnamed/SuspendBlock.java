package unnamed;

/**
 * A suspending lambda of arity arguments; create binds a fresh copy to its argument.
 */
public abstract class SuspendBlock extends ContinuationImpl {
    public final int arity;

    public SuspendBlock(int arity, Continuation completion) {
        super(completion);
        this.arity = arity;
    }

    public abstract Continuation create(Continuation completion, Object value);
}
