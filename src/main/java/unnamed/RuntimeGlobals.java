package unnamed;

/**
 * The runtime's shared instance that reflected members are made through.
 */
public final class RuntimeGlobals {
    public static final RuntimeGlobals instance = new RuntimeGlobals();
}
