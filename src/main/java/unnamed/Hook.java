package unnamed;

/**
 * What a resolver is hooked to.
 */
public interface Hook {
}
