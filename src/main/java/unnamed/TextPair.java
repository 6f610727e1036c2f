package unnamed;

/**
 * Plain mutable holder; both fields stay null until assigned.
 */
public final class TextPair {
  public Settings2 textLayout;
  public Listener textMetrics;
}
