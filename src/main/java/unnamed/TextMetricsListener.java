package unnamed;

/**
 * Told of a text's metrics, as kept in a TextPair.
 */
public interface TextMetricsListener {
}
