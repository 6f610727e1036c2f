package unnamed;

/**
 * A reference to the member name with signature, declared by owner and bound to target.
 */
public abstract class ReflectiveHolder {
    public final Object target;
    public final Class owner;
    public final String name;
    public final String signature;

    protected ReflectiveHolder(Object target, Class owner, String name, String signature) {
        this.target = target;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
    }
}
