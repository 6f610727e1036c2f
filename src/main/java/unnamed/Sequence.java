package unnamed;

/**
 * A lazily iterated sequence of values.
 */
public interface Sequence extends Iterable {
}
