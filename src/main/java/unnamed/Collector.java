package unnamed;

/**
 * A flow's collector.
 */
public interface Collector {
}
