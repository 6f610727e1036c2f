package unnamed;

/**
 * A function object that takes arity arguments.
 */
public abstract class SizedBase {
    public final int arity;

    protected SizedBase(int arity) {
        this.arity = arity;
    }
}
