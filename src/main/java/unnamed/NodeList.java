package unnamed;

/**
 * A job's list of completion handlers.
 */
public final class NodeList {
}
