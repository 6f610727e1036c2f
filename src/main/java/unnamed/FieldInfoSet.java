package unnamed;

/**
 * The extension fields of a message type.
 */
public final class FieldInfoSet {
}
