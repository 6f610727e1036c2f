package unnamed;

/**
 * The owner that sent values are tagged with.
 */
public interface EventSource {
}
