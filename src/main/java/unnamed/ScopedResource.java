package unnamed;

/**
 * Marker interface that adds no members of its own to td.
 */
public interface ScopedResource extends FunctionType {
}
