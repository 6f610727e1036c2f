package unnamed;

/**
 * A stored string list as found, and how it was encoded.
 */
public final class StoredValue {
    public final String value;
    public final ValueType type;

    public StoredValue(String value, ValueType type) {
        this.value = value;
        this.type = type;
    }
}
