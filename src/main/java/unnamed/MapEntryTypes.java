package unnamed;

/**
 * The key and value types of a map field's entries, and the value an entry defaults to.
 */
public final class MapEntryTypes {
    public final FieldType keyType;
    public final FieldType valueType;
    public final Object defaultValue;

    public MapEntryTypes(FieldType keyType, FieldType valueType, Object defaultValue) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.defaultValue = defaultValue;
    }
}
