package unnamed;

/**
 * Holds a text layout setting together with a text metrics listener.
 */
public final class TextPair {
  public TextLayoutSettings textLayout;
  public TextMetricsListener textMetrics;
}
