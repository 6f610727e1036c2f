package unnamed;

/**
 * A reflected member of a class.
 */
public interface CallableMember {
}
