package unnamed;

/**
 * Takes a flow's values.
 */
public interface FlowCollector {
}
