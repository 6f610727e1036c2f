package unnamed;

/**
 * Marker interface that adds no members of its own to FunctionType.
 */
public interface ScopedResource extends FunctionType {
}
