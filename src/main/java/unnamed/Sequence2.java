package unnamed;

/**
 * A lazily iterated sequence of values.
 */
public interface Sequence2 extends Iterable {
}
