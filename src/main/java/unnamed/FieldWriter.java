package unnamed;

/**
 * Writes a message's fields in their encoded form.
 */
public interface FieldWriter {
}
